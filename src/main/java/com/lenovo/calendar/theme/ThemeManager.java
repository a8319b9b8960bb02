/*
 * Downloads, unpacks, parses and stores calendar themes, and removes themes that are no longer
 * valid. A theme archive is fetched by HTTP GET into a file with downloadFile and extracted by
 * unzip into a folder. Its XML config is read by parseThemeConfig into a ThemeModel whose network
 * fields come from toThemeModel, and saveTheme then inserts or updates that model in the
 * image-theme content provider, keyed by theme_id. Theme files live under ThemeManager2.themeDir,
 * which createThemeDir creates when it is absent. clearInvalidThemes deletes a theme's zip, the
 * shared config, its top image files and its database rows.
 */
package com.lenovo.calendar.theme;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;

import com.lenovo.calendar.provider.CalendarProviderContract;
import com.lenovo.calendar.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ThemeManager {
	/**
	 * create theme directory.
	 */
	public void createThemeDir() {
		// themeDir is a static path shared with ThemeManager2; mkdirs also creates any missing
		// parent directories.
		File dir = new File(ThemeManager2.themeDir);
		if (dir.exists() == false) {
			if (dir.mkdirs()) {
			}
		}

	}
	
	/**
	 * Returns true only when the server answers HTTP 200 and the whole body has been written to
	 * filePath. An empty filePath returns false at once. Any other response code is logged, and
	 * any exception is printed; both give false.
	 */
	public boolean downloadFile(String strUrl, String filePath) {
		boolean bSuccess = false;
		InputStream inputStream = null;
		FileOutputStream outImg = null;
		
		if(TextUtils.isEmpty(filePath))
			return bSuccess;
		
		try {
			URL url = new URL(strUrl);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setRequestMethod("GET");
			// The read timeout is 30000 ms, which is 30 seconds; no connect timeout is set here.
			httpURLConnection.setReadTimeout(30000);
			if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = httpURLConnection.getInputStream();
				int nLen = httpURLConnection.getContentLength();
				byte[] data = readStream(inputStream, nLen);
				// The target file is opened only after the full body is in memory.
				// FileOutputStream truncates an existing file, so a new download replaces the old
				// copy.
				outImg = new FileOutputStream(new File(filePath));

				outImg.write(data);
				
				bSuccess = true;
			} else {
				Logger.warning("zzqqww responsecode : " + httpURLConnection.getResponseCode());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed here even when reading or writing threw. A failure while
			// closing is only printed and does not change the result.
			try {
				if(outImg != null)
					outImg.close();
				if(inputStream != null)
					inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		
		return bSuccess;
	}
	
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1 and returns all bytes read. It
	 * closes the input stream itself before returning.
	 */
	private byte[] readStream(InputStream inputStream, int nLen) throws Exception {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, len);
		}

		outputStream.close();
		inputStream.close();
		return outputStream.toByteArray();
	}

	/**
	 * unzip file, get whole zip file entries, and don't decide which to unzip.
	 * @param zipFile zip absolute file name with absolute path
	 * @param folderPath where file will extract to
	 * @return whether unzip is complete
	 */
	@SuppressWarnings("unchecked")
	public boolean unzip(String zipFile, String folderPath) {
		boolean isComplete = false;
		ZipFile zfile = null;
		try {
			// Opening the archive throws ZipException or IOException for a missing or corrupt
			// file, which leaves isComplete false.
			zfile = new ZipFile(zipFile);
			Enumeration zList = zfile.entries();
			ZipEntry ze = null;
			byte[] buf = new byte[1024];
			while (zList.hasMoreElements()) {
				ze = (ZipEntry) zList.nextElement();
				// A null result means the entry name has a ".." segment. That aborts the whole
				// extraction with a ZipException, so unzip returns false, and entries already
				// written stay on disk.
				File entryFile = createEntryFile(folderPath, ze.getName());
				if (entryFile == null) {
					throw new ZipException("Invalid entry name: " + ze.getName());
				}
				// Directory entries only create folders; there is no data to copy.
				if (ze.isDirectory()) {
					entryFile.mkdirs();
					continue;
				}
				// Each file entry is copied through the shared 1024-byte buffer, and its output
				// stream is closed in finally even if copying throws.
				OutputStream os = new BufferedOutputStream(new FileOutputStream(entryFile));
				try {
					InputStream is = new BufferedInputStream(zfile.getInputStream(ze));
					int readLen = 0;
					while ((readLen = is.read(buf, 0, 1024)) != -1) {
						os.write(buf, 0, readLen);
					}
					is.close();
				} finally {
					os.close();
				}
			}
			zfile.close();
			// Reached only after every entry was extracted without an exception.
			isComplete = true;
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zfile != null) {
				try {
					zfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isComplete;
	}

	/**
	 * Splits the entry name on "/" and returns null if any segment is "..". Otherwise it rebuilds
	 * the path under base, with each segment re-decoded: its ISO-8859-1 bytes are read as GB2312,
	 * and the segment is kept as read if a charset is unsupported. For example, base "/t" and name
	 * "a/b/c.png" create "/t/a/b" and return "/t/a/b/c.png". The name "c.png" returns "/t/c.png"
	 * and creates no directories.
	 */
	private File createEntryFile(String base, String absFileName) {
		String[] dirs = absFileName.split("/");
		for (String dir : dirs) {
			if ("..".equals(dir)) {
				return null;
			}
		}
		File ret = new File(base);
		String substr = "";
		if (dirs.length > 1) {
			for (int i = 0; i < dirs.length - 1; i++) {
				substr = dirs[i];
				try {
					substr = new String(substr.getBytes("8859_1"), "GB2312");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				ret = new File(ret, substr);
			}
			// Parent directories are created here so the FileOutputStream in unzip can open the
			// file.
			if (!ret.exists())
				ret.mkdirs();
			substr = dirs[dirs.length - 1];
			try {
				substr = new String(substr.getBytes("8859_1"), "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ret = new File(ret, substr);
			return ret;
		} else if (dirs.length == 1) {
			try {
				substr = new String(dirs[dirs.length - 1].getBytes("8859_1"), "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ret = new File(ret, substr);
		}
		return ret;

	}
	
	/**
	 * Fills five colours, the top image name, the owner, two ad JSON strings and the ad flag from
	 * the XML file into themeModel. Returns false if the parser cannot be built, the file cannot
	 * be read or parsed, or any RuntimeException occurs. A missing colour tag gives empty text,
	 * which Color.parseColor rejects with a RuntimeException that is caught below. Setters that
	 * ran before a failure stay applied to themeModel.
	 */
	public boolean parseThemeConfig(String filename, ThemeModel themeModel) {
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance(); // 创建一个用于创建 XML DOM 解析
		try {
			// reject DOCTYPE declarations so that no external entity gets resolved
			builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// Used only when the parser does not support disallowing DOCTYPE: entity references
			// are then left unexpanded instead.
			builderFactory.setExpandEntityReferences(false);
		}
		
		DocumentBuilder documentBuilder;
		Document document;
		boolean bSuccess = false;
		try {
			documentBuilder = builderFactory.newDocumentBuilder();
			document = documentBuilder.parse(new File(filename));
			
			themeModel.setColor0(Color.parseColor(getElementText(document, "color_0")));
			themeModel.setColor1(Color.parseColor(getElementText(document, "color_1")));
			themeModel.setColor2(Color.parseColor(getElementText(document, "color_2")));
			themeModel.setColor3(Color.parseColor(getElementText(document, "color_3")));
			themeModel.setColor4(Color.parseColor(getElementText(document, "color_4")));

			// The top_image text becomes the model's name; clearInvalidThemes later uses that name
			// to find the image files.
			themeModel.setName(getElementText(document, "top_image"));
			themeModel.setOwner(getElementText(document, "owner"));
			
			themeModel.setFlashAdvJson(getElementText(document, "flash_adv_json"));
			themeModel.setWeekviewAdvJson(getElementText(document, "weekview_adv_json"));
			String isAdv = getElementText(document, "is_adv");
			// A missing or empty is_adv counts as 0. A non-numeric value throws
			// NumberFormatException, which the RuntimeException handler turns into a false result.
			themeModel.setIsAdv(TextUtils.isEmpty(isAdv) ? 0 : Integer.parseInt(isAdv));
				
			bSuccess = true;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		
		return bSuccess;
	}
	
	/**
	 * Returns the value of the first child node of the first element with the given tag, or ""
	 * when no such element exists. For example, <owner>abc</owner> gives "abc".
	 */
	private String getElementText(Document document, String strTag) { 
		String text = "";
		NodeList nodeList = document.getElementsByTagName(strTag);
		if(nodeList != null && nodeList.getLength() > 0) { 
			Node node = nodeList.item(0).getFirstChild(); 
			text = node.getNodeValue();
		}
		return text;
	}
	
	/**
	 * Copies only the network fields. link comes from the item's URL and netName from its name;
	 * the colours, name, owner and ad fields stay at defaults until parseThemeConfig fills them.
	 */
	public ThemeModel toThemeModel(ThemeItem themeItem) {
		ThemeModel themeModel = new ThemeModel();
		themeModel.setThemeId(themeItem.getId());
		themeModel.setStatus(themeItem.getStatus());
		themeModel.setLink(themeItem.getThemeUrl());
		themeModel.setNetName(themeItem.getName());
		themeModel.setIntroduction(themeItem.getIntro());
        themeModel.setRank(themeItem.getRank());
        themeModel.setStartTime(themeItem.getStartTime());
        themeModel.setEndTime(themeItem.getEndTime());
        
        return themeModel;
	}
	
	/**
	 * save theme in data base.
	 * @param context context
	 * @param themeModel saving model
	 * @return whether save successfully
	 */
	public boolean saveTheme(Context context, ThemeModel themeModel) {
		boolean bSuccess = false;
		ContentValues cv = new ContentValues();
		
		//color
		cv.put("theme_color", themeModel.getColor0());
		cv.put("color_1", themeModel.getColor1());
		cv.put("color_2", themeModel.getColor2());
		cv.put("color_3", themeModel.getColor3());
		cv.put("color_4", themeModel.getColor4());
		//theme id in net
		cv.put("theme_id", themeModel.getThemeId());
		cv.put("rank", themeModel.getRank());
		cv.put("start_time", themeModel.getStartTime());
		cv.put("end_time", themeModel.getEndTime());
		//file name
		cv.put("name", themeModel.getName());
		cv.put("link", themeModel.getLink());
		cv.put("status", themeModel.getStatus());
		cv.put("size", themeModel.getSize());
		cv.put("introduction", themeModel.getIntroduction());
		cv.put("owner", themeModel.getOwner());
		cv.put("net_name", themeModel.getNetName());
		cv.put("is_adv", themeModel.getIsAdv());
		cv.put("flash_adv_json", themeModel.getFlashAdvJson());
		cv.put("weekview_adv_json", themeModel.getWeekviewAdvJson());
		// Every theme saved here gets theme_type 2.
		cv.put("theme_type", 2);
		
		Cursor cursor  = null;
		
		try {
			// Looks for existing rows with the same theme_id. The int id is concatenated into the
			// selection, for example "theme_id=42".
			cursor = context.getContentResolver().query(CalendarProviderContract.ImageThemeUris.CONTENT_URI, new String[]{"_id"}, "theme_id="+themeModel.getThemeId(), null, null);
			boolean doInsert = true;
			// If any row matches, all rows with that theme_id are updated and no insert happens;
			// otherwise one new row is inserted.
			if(cursor != null && cursor.getCount() > 0) {
				//update
				doInsert = false;
				context.getContentResolver().update(CalendarProviderContract.ImageThemeUris.CONTENT_URI, cv, "theme_id="+themeModel.getThemeId(), null);
				bSuccess = true;
			}
			
			if(doInsert) {
				//insert
				context.getContentResolver().insert(CalendarProviderContract.ImageThemeUris.CONTENT_URI, cv);
				bSuccess = true;
			}
		} catch (Exception e) {
			// Any exception from the provider yields false; the cursor is still closed in finally.
			bSuccess = false;
			e.printStackTrace();
		} finally {
			if(cursor != null)
				cursor.close();
		}
		
		return bSuccess;
	}
	
	/**
	 * Returns the text after the last "/", or null when there is no "/" or that text has no ".".
	 * For example, ".../themes/spring.zip" gives "spring.zip", ".../themes/" gives null, and
	 * "a/b.zip?x=1" keeps "b.zip?x=1".
	 */
	public String getFileNameFromUrl(String strUrl) {
		String strFileName = null;
		if(strUrl.contains("/")) {
			strFileName = strUrl.substring(strUrl.lastIndexOf("/") + 1);
			
			if(!strFileName.contains(".")) {
				strFileName = null;
			}
		}
		
		return strFileName;
	}
	
	/**
	 * Returns true only if filePath names an existing regular file and delete succeeded;
	 * directories are never removed.
	 */
	public boolean deleteFile(String filePath) {
		boolean bDeleted = false;
		File f = new File(filePath);
		if(f.isFile() && f.exists()) {
			bDeleted = f.delete();
		}
		
		return bDeleted;
	}
	
	/**
	 * For each theme, deletes its zip, the shared config file, and every file sharing the top
	 * image's base name, then deletes its provider rows. Work continues with the next theme
	 * regardless of what any single delete returned.
	 */
	public boolean clearInvalidThemes(Context context, List<ThemeModel> invalidThemeList) {
		boolean bSuccess = false;
		for(ThemeModel theme : invalidThemeList) {
			Logger.debug("zzqqww clear invalid theme id:" + theme.getThemeId());
			String strFileName = getFileNameFromUrl(theme.getLink());
			
			//theme zip file
			String zipFilePath = ThemeManager2.themeDir + "/" + strFileName;
			deleteFile(zipFilePath);
			
			//ThemeConfig.xml
			deleteFile(ThemeManager2.themeDir + "/" + "ThemeConfig.xml");
			
			//top_image
			String topImageName = theme.getName();
			String topImagePath = ThemeManager2.themeDir + "/" + topImageName;

			// When the model has no name, the name column of the first stored row for this
			// theme_id is used instead.
			if(TextUtils.isEmpty(topImageName)) {
				//get top_image by theme id from db
				Cursor cursor = context.getContentResolver().query(CalendarProviderContract.ImageThemeUris.CONTENT_URI, new String[]{"name"}, "theme_id="+theme.getThemeId(), null, null);
				if(cursor != null) {
					if(cursor.moveToFirst()) {
						topImageName = cursor.getString(0);
						topImagePath = ThemeManager2.themeDir + "/" + topImageName;
					}
					cursor.close();
				}
			}
			
			if(!TextUtils.isEmpty(topImageName)) {
				// The base name is the text before the last ".". For "top.png" it is "top", so
				// every file in themeDir starting with "top.", such as "top.png" or "top.jpg", is
				// deleted.
				String baseName = topImageName.substring(0, topImageName.lastIndexOf("."));
				File[] files = new File(ThemeManager2.themeDir).listFiles(); // 声明目录下所有的文件 files[];
				if(files != null && !TextUtils.isEmpty(baseName)) {
					for (File f : files) { // 遍历目录下所有的文件
						if (f.isFile() && f.getName().startsWith(baseName + ".")) // 判断是否为文件
							deleteFile(f.getPath());
					}
				}
				
				deleteFile(topImagePath);
			}			
			
			try {
				// Removes all provider rows for this theme_id. An IllegalArgumentException is
				// printed and the loop moves on to the next theme.
				context.getContentResolver().delete(CalendarProviderContract.ImageThemeUris.CONTENT_URI, "theme_id="+theme.getThemeId(), null);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		
		return bSuccess;
	}

}
