/*
 * Saves and loads Java-serialized objects and JPEG bitmaps on disk, and extracts a file name from
 * a path.
 */
package com.braravik.salesplus.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 文件工具：对象存取、图片保存、文件名
 */
public class FileUtil {

	// 读出保存的对象，没有或读不出返回 null
	public static Object getObjectFromFile(String dir, String name) {
		File file = new File(dir, name);
		if (!file.exists()) {
			return null;
		}
		// Any failure, such as a corrupt file or a class that no longer matches the stored form,
		// prints the trace and returns null.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void saveObjectToFile(String dir, String name, Object object) {
		// Creates missing parent directories. The object must be Serializable, or writeObject
		// throws and the error is caught here.
		new File(dir).mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, name)))) {
			out.writeObject(object);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 把图片存为 StaticValues.url_pic 下的 jpg，返回路径
	public static String saveBitmap(Bitmap bitmap, String name) throws IOException {
		File dir = new File(StaticValues.url_pic);
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}

	// 路径中的文件名，不合法返回 null
	public static String getFileName(String path) {
		if (path == null) {
			return null;
		}
		// Takes the text after the last '/': "a/b.jpg" gives "b.jpg", "b.jpg" is kept whole, and a
		// trailing slash gives null.
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.equals("") ? null : name;
	}
}
