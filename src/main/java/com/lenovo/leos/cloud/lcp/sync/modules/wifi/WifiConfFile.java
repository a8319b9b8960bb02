package com.lenovo.leos.cloud.lcp.sync.modules.wifi;

import com.lenovo.leos.cloud.lcp.common.util.IOUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.wificfg.WifiConf;
import com.lenovo.leos.cloud.lcp.common.wificfg.WifiConfGroup;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.root.RootUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.wifi.exception.WifiConfEx;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import org.antlr.runtime.RecognitionException;

public abstract class WifiConfFile {
	/**
	 * @return 某个WifiConf文件的的语法分析对象。
	 * @throws RecognitionException 语法有错
	 */
    public abstract WifiConf load() throws IOException, RecognitionException, WifiConfEx ;
    public abstract void persist(WifiConf obj) throws IOException, WifiConfEx ;
    public abstract long lastModifyTime() throws WifiConfEx ;
    public abstract void newModifyTime(long modifyTime) ;
    public abstract int lastVersion() throws WifiConfEx;
    public abstract void newVersion(int version) ;

    WifiConf loadFrom(String path) throws IOException, RecognitionException, WifiConfEx {
    	WifiConf obj = null;
    	File  wpafile = new File(path);
		if (wpafile.exists()) {
			if (!wpafile.canRead()) {
				LogUtil.i("WIFICONF", "wificonf cache not readable:" +path);
				throw new WifiConfEx(41,"wificonf cache not readable:"  +path);
			}
			if (wpafile.length() > 1024 * 1024 ) {
				LogUtil.i("WIFICONF", "wificonf cache too big :" +wpafile.length());
				throw new WifiConfEx(42,"wificonf cache too big :"  +wpafile.length());
			}

			InputStream ins = null;
			try {
				ins = new FileInputStream(wpafile);
				obj = WifiConf.fromStream(ins);
			}finally {
				IOUtil.close(ins);
			}
		}else {
			LogUtil.i("WIFICONF", "wificonf cache not exist :" +path);
		}
		return obj;
    }

    void  persistObjTo(WifiConf obj, String path, boolean outputLineProps)  throws IOException {
    	if(obj!=null){
	    	OutputStream outs =  new FileOutputStream(path);
	    	OutputStreamWriter outw = new OutputStreamWriter(outs);
	        BufferedWriter writer = new BufferedWriter(outw);
	    	try {
	    	if(outputLineProps)
	    		writer.append( obj.lineProps2Str()  );
	    	List<WifiConfGroup> groups=obj.groups();
	    	for(WifiConfGroup group : groups)
	    		writer.append( group.toString() ) ;
	    	writer.flush();
	    	} finally {
	    	writer.close();
	    	}
    	}
    }
    
	void removeCache(String cachePath)throws IOException {
		RootUtils.getInstance().runRootCommand("rm -f "+cachePath);
	}
}
