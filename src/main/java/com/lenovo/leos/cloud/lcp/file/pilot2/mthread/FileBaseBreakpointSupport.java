package com.lenovo.leos.cloud.lcp.file.pilot2.mthread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps the breakpoint as a serialized object in one file. A file that can't be read counts as no
 * breakpoint.
 */
public class FileBaseBreakpointSupport implements BreakpointSupport<Serializable> {

	private final File file;

	public FileBaseBreakpointSupport(String path) {
		this.file = new File(path);
	}

	@Override
	public synchronized Serializable load() {
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream fin = new FileInputStream(file);
			try {
				ObjectInputStream in = new ObjectInputStream(fin);
				return (Serializable) in.readObject();
			} finally {
				fin.close();
			}
		} catch (Exception e) {
			file.delete();
			return null;
		}
	}

	@Override
	public synchronized void save(Serializable breakpoint) {
		try {
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				out.writeObject(breakpoint);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void clear() {
		file.delete();
	}
}
