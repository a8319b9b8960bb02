/*
 * Writes downloaded document content into the search root, reads local files, and hands search
 * requests to SearchSDCard and FileDbManager. Both writeFile variants choose their target through
 * getOutputPath, which keeps only the name's last segment and adds a timestamp and counter instead
 * of overwriting an existing file. The streaming writeFile copies into a .tmp file and reports
 * progress to a DocRestoreTask.OnWriteFileListener after each chunk, and that listener can stop
 * the copy.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.service;

import android.content.Context;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.util.IOUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.entity.DocumentEntity;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.entity.DocumentTypeEnum;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.manager.FileDbManager;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.task.DocRestoreTask;
import com.lenovo.leos.cloud.lcp.sync.modules.doc.cloud.util.SearchSDCard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DocumentServiceImp implements DocumentService {
	private final static String TAG = "DocumentServiceImp";
    /**
     * Size of each chunk the streaming writeFile reads and writes, and so the most bytes between
     * two progress callbacks.
     */
    private static final int DOWNLOAD_BUFFER_SIZE = 4048;
	@Override
	public boolean writeFile(InputStream inputStream, DocumentEntity docEntity, DocRestoreTask.OnWriteFileListener writeFileListener) throws IOException, UserCancelException {
		String realOutputPath;
		File outputFile;
		FileOutputStream outStream = null;
		if (docEntity == null) {
			return false;
		}
		realOutputPath = getOutputPath(docEntity);
		// Content goes to a .tmp sibling and is renamed only after the whole stream is copied, so
		// the final name never holds a partial file.
		String outputPathTmp = realOutputPath + ".tmp";
		long progress = 0 ;
		outputFile = new File(outputPathTmp);
		// Once this block is entered, the finally clause closes both the output stream and the
		// caller's inputStream, whether the copy succeeds or fails.
		try {
			outStream = new FileOutputStream(outputFile);
			byte[] buffer = new byte[DOWNLOAD_BUFFER_SIZE];
			int size = inputStream.read(buffer, 0, DOWNLOAD_BUFFER_SIZE);
			while (size != -1) {
				outStream.write(buffer, 0, size);
				progress += size;
				// The next chunk is read before the listener is asked, so progress counts bytes
				// already written; an empty stream never calls the listener.
				size = inputStream.read(buffer, 0, DOWNLOAD_BUFFER_SIZE);
				// total is the entity's declared size, not the bytes seen so far; a true answer
				// aborts with UserCancelException.
				boolean isCancelled = writeFileListener.onWriteProgressChange(progress, docEntity.getSize());
				if (isCancelled) {
					throw new UserCancelException();
				}
			}
			outStream.flush();
			outputFile.renameTo(new File(realOutputPath));
			return true;
		} catch (UserCancelException e){
			// On cancel or any I/O failure the partial .tmp file is deleted and the same exception
			// is rethrown to the caller.
			if(outputFile.exists()){
				boolean outPutDel = outputFile.delete();
				Log.d(TAG, "user cancel ,delete (" + outPutDel + ") File:" + outputFile.getAbsolutePath());
			}
			throw e;
		} catch (FileNotFoundException e) {
			// FileNotFoundException is caught ahead of IOException, its superclass; the other
			// order would not compile.
			if(outputFile.exists()){
				boolean outPutDel = outputFile.delete();
				Log.d(TAG, "user cancel ,delete (" + outPutDel + ") File:" + outputFile.getAbsolutePath());
			}
			throw e;
		} catch (IOException e) {
			if(outputFile.exists()){
				boolean outPutDel = outputFile.delete();
				Log.d(TAG, "user cancel ,delete (" + outPutDel + ") File:" + outputFile.getAbsolutePath());
			}
			throw e;
		} finally {
			if (null != outStream) {
				outStream.close();
			}
			if (null != inputStream) {
				inputStream.close();
			}
		}
	}


    /**
     * Keeps only the last path segment of the name, so the file always lands directly in the root.
     * If that file already exists, a timestamp goes before the last dot, e.g. "a.pdf" becomes
     * "a(<time>).pdf", or at the end of a name without a dot; "(n)" follows while that is taken.
     */
    private String getOutputPath(DocumentEntity docEntity) {
        File rootFile = new File(SearchSDCard.getInstance().getRootPath());
        if (!rootFile.exists()) {
        	rootFile.mkdirs();
        }
        String outputPath = new File(docEntity.getName()).getName();
        File file = new File(rootFile, outputPath);
        if (file.exists()) {
            int lastPoint = outputPath.lastIndexOf(".");
            if (lastPoint == -1) {
                lastPoint = outputPath.length();
            }
            String name = outputPath.substring(0, lastPoint);
            String type = outputPath.substring(lastPoint, outputPath.length());
            String base = name + "(" + getCurrentTime() + ")";
            outputPath = base + type;
            // Existence is only tested here, not reserved; the file is created later, when the
            // caller writes to the returned path.
            for (int i = 1; new File(rootFile, outputPath).exists(); i++) {
                outputPath = base + "(" + i + ")" + type;
            }
        }
        return rootFile + File.separator + outputPath;
    }
    
    public static String getCurrentTime() {
    	 // hh is the 12-hour clock and sss is seconds padded to three digits, so 14:05:07 gives
    	 // 02-05-007 as the time part.
    	 SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd-hh-mm-sss");  
    	 return dateFmt.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Returns the text from the last dot, such as ".gz" for "a.tar.gz"; returns null when there is
     * no dot or the last dot is at index 0, as in ".profile".
     */
    public String findType(String tempName){
    	String type = null;
		int typeIndexOf = tempName.lastIndexOf(".");
		if (typeIndexOf > 0) {
			type = tempName.substring(typeIndexOf, tempName.length());
		} 
    	return type;
	}
	@Override
	public boolean writeFile(byte[] body, DocumentEntity docEntity) throws IOException {
		boolean result = false;
		if (docEntity != null) {
			String outputPath = getOutputPath(docEntity);
			FileOutputStream os = null;
			try {
				os = new FileOutputStream(new File(outputPath));
				os.write(body);
				os.flush();
				result = true;
			} catch (Exception e) {	} finally {
				if (os != null) {
					os.close();
				}
			}
		}
		return result;
	}

	@Override
	public InputStream readFile2InputStream(String filePath) throws FileNotFoundException {
		InputStream is = null;
		File file = new File(filePath);
		if (file.exists()) {
			is = new FileInputStream(file);
		}
		return is;
	}


	@Override
	public byte[] readFile2Byte(String filePath) throws IOException {
		byte[] fileBytes;
		InputStream in;
		in = readFile2InputStream(filePath);
		fileBytes = IOUtil.readBytes(in);
		return fileBytes;
	}
	@Override
	public Set<String> searchAllV2(Context context) {
		return FileDbManager.getAll(context);
	}

	@Override
	public Map<DocumentTypeEnum, List<DocumentEntity>> searchAll() {
		SearchSDCard.getInstance().searchAll();
		return null;
	}

	@Override
	public Map<DocumentTypeEnum, List<DocumentEntity>> searchItemByPath(String baseDir) {
		return null;
	}

}
