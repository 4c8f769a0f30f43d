/*
 * Static helpers for Android file work: finding entries in a folder by name, creating and deleting
 * files and folders, copying, reading and writing byte arrays, strings, streams and Properties,
 * and pruning files by age. Most write paths first call createFile, which makes any missing parent
 * folders, and then write either through doWriteByteArray or through a chunked stream loop. The
 * "Encrypt" write variants put one extra leading byte of value 2 before the data, and
 * readByteArrayEncrypt drops exactly one leading byte, so the two must be used as a pair. The
 * temp-file variants write to one path and then rename it to another. The age checks compare day
 * counts from DateUtils, and the class holds no mutable state, only constants.
 */
package com.smart.game.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.util.Log;

import com.smart.game.debug.DebugLogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Properties;

public class FileUtils {
	private static final String TAG = "FileUtils";

	/**
	 * Step between size units in getDataSize, so 1024 bytes is the first value shown as KB.
	 */
	private static final int CONVERSION = 1024;


	/* default buffer size */
	private static final int BUFFER_SIZE = 4096;

	/**
	 * 判断文件或目录是否存在
	 * @param path 要判读的路径。
	 * @return 如果存在则返回true。
	 */
	public static boolean exists(String path) {
		File f = new File(path);
		return f.exists();
	}

	public static boolean exists(String dir, String ends) {
		File folder = new File(dir);
		return exists(folder, ends);
	}

	public static boolean exists(File folder, String ends) {
		return getPathWithEnds(folder, ends) != null;
	}

    /**
     * Returns the absolute path of the first entry, in listFiles order, whose name ends with ends.
     * Folders are not filtered out, so ".apk" matches a folder named "x.apk" as well as
     * "game.apk". Returns null for a null folder, an empty suffix, no match, or a folder that
     * listFiles cannot read.
     */
    public static String getPathWithEnds(File folder, String ends) {
        if(null==folder || TextUtils.isEmpty(ends)) {
            return null;
        }
        // listFiles gives null when the path is not a directory or cannot be read.
        File[] files = folder.listFiles();
        if(null == files) {
            return null;
        }
        for (File f : files) {
            String name = f.getName();
            if(name.endsWith(ends)) {
                return f.getAbsolutePath();
            }
        }
        return null;
    }

	public static File findFile(String dir, String head) {
		File folder = new File(dir);
		return findFile(folder, head);
	}

	/**
	 * folder must not be null; a null listing from a non-directory falls through to find, which
	 * returns null.
	 */
	public static File findFile(File folder, String head) {
		File[] files = folder.listFiles();
		return find(files, head);
	}

	/**
	 * Matches names that start with head plus a dot. With head "save", "save.dat" and "save.bak.1"
	 * match, but "save2.dat" and a bare "save" do not. The first match in array order wins.
	 */
	public static File find(File[] files, String head) {
		if (files == null) {
			return null;
		}
		for (File f : files) {
			String name = f.getName();
			if (name.startsWith(head + ".")) {
				return f;
			}
		}
		return null;
	}

	public static boolean createFile(String path) {
		File f = new File(path);
		// An existing path counts as success even if it is a directory.
		if (f.exists()) {
			return true;
		}
		// A bare name has no parent folder: the file is made in the working folder.
		File dir = f.getParentFile();
		if (dir != null && !dir.exists()) {
			// If the parent chain cannot be made, createNewFile would fail anyway, so this stops
			// early.
			if (!dir.mkdirs()) {
				return false;
			}
		}
		boolean created = false;
		try {
			// createNewFile also returns false if the file appeared between the exists check and
			// this call.
			created = f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			created = false;
		}
		return created;
	}

	/**
	 假如存在删除之后再重新创建
	 */
	public static boolean createFileAfterDeletingOldOne(String path) {
		File f = new File(path);
		// A directory at the path is not removed; the method reports failure instead.
		if (f.exists()) {
			if (f.isFile()) {
				boolean delete_result = f.delete();
				if (!delete_result) {
					DebugLogUtil.log(TAG, "createFileAfterDeletingOldOne file delete fail");
					return false;
				}
			} else {
				DebugLogUtil.log(TAG, "createFileAfterDeletingOldOne not file");
				return false;
			}
		}

		// createFile checks existence again, so this succeeds only if the delete above really took
		// effect.
		boolean fileCreated = createFile(f.getAbsolutePath());
		DebugLogUtil.log(TAG, "createFileAfterDeletingOldOne file created? " + fileCreated);
		return fileCreated;
	}
	
    /**
     * Queries the content resolver for the DATA column of uri, filtered by selection, and reads
     * the first row only. It returns null when the cursor is null or empty, when the column is
     * absent, or when the query throws. The finally block closes the cursor on every path,
     * including the early returns.
     */
    private static String getPathFromDataColumn(Context context, Uri uri, String selection) {
        String path = null;
        Cursor cursor = null;

        try {
			// Selection arguments are null, so selection must carry its values inline.
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaColumns.DATA }, selection, null, null);

			if (null != cursor) {
				boolean moveSucceeded = cursor.moveToFirst();
				if (moveSucceeded) {
					int index = cursor.getColumnIndex(MediaColumns.DATA);
					if (index > -1) {
						path = cursor.getString(index);
					} else {
						DebugLogUtil.log(TAG, "getPathFromDataColumn, index <= -1, return null");
						return null;
					}
				} else {
					DebugLogUtil.log(TAG, "getPathFromDataColumn, moveSucceeded is false, return null");
					return null;
				}
			} else {
				DebugLogUtil.log(TAG, "getPathFromDataColumn, null == cursor, return null");
				return null;
			}
        } catch (Exception exception) {
            exception.printStackTrace();
        	DebugLogUtil.log(TAG, "getPathFromDataColumn, exception.");
        } finally {
            if (null != cursor) {
                cursor.close();
            }
		}
        return path;
    }

	/**
	 * 创建文件夹。
	 * @param path 文件夹全路径
	 * @return 成功返回ture，已存在或失败则返回false。
	 */
	public static boolean createFolder(String path) {
		File f = new File(path);
		return f.mkdirs();
	}

	/**
	 * 删除文件或文件夹
	 * @param path 要删除的路径
	 * @return 已删除或本来就不存在返回true，失败则返回false。
	 */
	public static boolean delete(String path) {
		// Depth-first: children are removed before their folder, because File.delete fails on a
		// non-empty directory. Failures on children are not checked here; they show up as a false
		// result, because the folder then stays non-empty.
		File f = new File(path);
		if (!f.exists()) {
			return true;
		}
		if (f.isDirectory()) {
			File[] files = f.listFiles();
			if (files != null) {
				for (File file : files) {
					delete(file.getAbsolutePath());
				}
			}
		}
		return f.delete();
	}
	
	/**
	 * 根据目录路径获取文件数组。
	 * 如果path对应的类型为文件夹，则返回文件夹下文件的数组。
	 * 如果path对应的类型为文件，或文件不存在，则返回null。
	 * @param path 目录路径。
	 * @return 目录下文件的数组，或null。
	 */
	public static File[] listFiles(String path) {
		File dir = new File(path);
		if (!dir.exists() || !dir.isDirectory()) {
			return null;
		} else {
			return dir.listFiles();
		}
	}

	/**
	 * 从字节输入流中获取字节数组
	 * @param inputStream 字节输入流
	 * @param canBeClosed 使用完毕后是否关闭字节输入流
	 * @return 获取失败时，返回null
	 */
	public static byte[] toByteArray(InputStream inputStream, boolean canBeClosed) {
		// Reads to end of stream in BUFFER_SIZE chunks. Any exception discards the partial data
		// and returns null. The stream is closed only when canBeClosed is true; otherwise the
		// caller still owns it.
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			// n starts at -1 but is overwritten by each read before it is tested.
			for (int n = -1; (n = inputStream.read(buffer)) != -1; ) {
				byteArrayOutputStream.write(buffer, 0, n);
			}
			return byteArrayOutputStream.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (canBeClosed && (inputStream != null)) {
				try {
					inputStream.close();
				} catch(IOException exception) {
					exception.printStackTrace();
				}
			}
		}
	}

	/**
	 * 根据字节数组，生成ByteArrayInputStream(extends InputStream)
	 * @param byteArray 字节数组
	 * @return 生成的ByteArrayInputStream
	 */
	public static InputStream toInputStream(byte[] byteArray) {
		return new ByteArrayInputStream(byteArray);
	}

	/**
	 * 将字节数组写入指定的文件。
	 * @param bytes 字节数组
	 * @param path 指定的文件路径
	 * @return 写入成功返回true，失败返回false。
	 */
	public static boolean writeByteArray(byte[] bytes, String path) {
		// Null and zero-length data are rejected, so an empty file cannot be written this way.
		if (bytes == null || bytes.length == 0) {
			Log.e(TAG, "data is empty.");
			return false;
		}
		boolean createFile = createFile(path);
		if (!createFile) {
			Log.e(TAG, "create file failed. path:" + path);
			return false;
		}
		// FileOutputStream truncates any existing content before the write.
		return doWriteByteArray(bytes, path, false);
	}
	
	/**
	 * 将字符串写入指定的文件。
	 * @param content 字符串
	 * @param path 指定的文件路径
	 * @return 写入成功返回true，失败返回false。
	 */
	public static boolean writeString(String content, String path) {
		// Null or empty content becomes the literal "NULL", which writes a 4-byte file instead of
		// failing.
		if (TextUtils.isEmpty(content)) {
			content = "NULL";
		}
        byte[] data = null;
        try {
           // UTF-8 is a charset every Java platform must support, so the catch below is not
           // reached in practice.
           data = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
           e.printStackTrace();
        }
        return writeByteArray(data, path);
	}

	/**
	 * Writes the whole array to fromPath and only then renames it to toPath, so toPath appears
	 * only after the write has finished. The result is the renameTo result; if the rename fails,
	 * the written data stays at fromPath.
	 */
	public static boolean writeBytesToTempFile(byte[] bytes, String fromPath, String toPath) {
		if (bytes == null || bytes.length == 0) {
			Log.e(TAG, "data is empty.");
			return false;
		}
		boolean createFile = createFile(fromPath);
		if (!createFile) {
			Log.e(TAG, "create file failed. path:" + fromPath);
			return false;
		}
		boolean writeSuccess = doWriteByteArray(bytes, fromPath, false);
		if (writeSuccess) {
			// renameTo can fail, for example across filesystems, and no copy is tried as a
			// fallback.
			return new File(fromPath).renameTo(new File(toPath));
		} else {
			return false;
		}
	}

	/**
	 * 将字节数组加密写入指定的文件。
	 * @param bytes 字节数组
	 * @param path 指定的文件路径
	 * @return 写入成功返回true，失败返回false。
	 */
	public static boolean writeByteArrayEncrypt(byte[] bytes, String path) {
		if (bytes == null || bytes.length == 0) {
			Log.e(TAG, "data is empty.");
			return false;
		}
		boolean createFile = createFile(path);
		if (!createFile) {
			Log.e(TAG, "create file failed. path:" + path);
			return false;
		}
		// Identical to writeByteArray except for the leading marker byte; a file of 10 data bytes
		// ends up 11 bytes long.
		return doWriteByteArray(bytes, path, true);
	}

	/**
	 * Same write-then-rename flow as writeBytesToTempFile, with the marker byte added.
	 */
	public static boolean writeBytesToTempFileWithEncrypt(byte[] bytes, String fromPath, String toPath) {
		if (bytes == null || bytes.length == 0) {
			Log.e(TAG, "data is empty.");
			return false;
		}
		boolean createFile = createFile(fromPath);
		if (!createFile) {
			Log.e(TAG, "create file failed. path:" + fromPath);
			return false;
		}
		boolean writeSuccess = doWriteByteArray(bytes, fromPath, true);
		if (writeSuccess) {
			return new File(fromPath).renameTo(new File(toPath));
		} else {
			return false;
		}
	}

	/**
	 * 将字节数组写入指定的文件。
	 * 如果是加密写入，则会在文件头先写入一个字节 2，读取时跳过该字节。
	 * @param bytes 字节数组
	 * @param path 指定的文件路径
	 * @param encrypt 是否加密
	 * @return 写入成功返回true，失败返回false。
	 */
	private static boolean doWriteByteArray(byte[] bytes, String path, boolean encrypt) {
		OutputStream os = null;
		try {
			os = new FileOutputStream(path);
			if (encrypt) {
				// write(int) writes only the low 8 bits, so this adds exactly one byte.
				os.write(2);
			}
			os.write(bytes);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// A failure while closing is only printed; the method still returns true.
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	/** 
	 * 将数据流写入指定的文件。
	 * @param is 数据流 
	 * @param path 指定的文件路径
	 * @return  写入成功true 失败 false
	 */
	public static boolean writeStreamToFile(InputStream is, String path) {
		// The caller's stream is read to its end but never closed here, so the caller keeps
		// ownership of it.
		boolean result = false;
		FileOutputStream fos = null;
		try {
			if (createFile(path)) {
				int length;
				fos = new FileOutputStream(path);
				byte[] buffer = new byte[BUFFER_SIZE];
				while ((length = is.read(buffer, 0, buffer.length)) != -1) {
					fos.write(buffer, 0, length);
				}
				result = true;
			} else {
				result = false;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * A missing file also yields null, by way of doReadByteArray.
	 */
	public static byte[] readByteArray(String path) {
		if (TextUtils.isEmpty(path)) {
			Log.e(TAG, "data is empty.");
			return null;
		}
		return doReadByteArray(path, false);
	}

	public static byte[] readByteArrayEncrypt(String path) {
		if (TextUtils.isEmpty(path)) {
			Log.e(TAG, "data is empty.");
			return null;
		}
		return doReadByteArray(path, true);
	}

	private static byte[] doReadByteArray(String path, boolean encrypt) {
		File f = new File(path);
		if (!f.exists()) {
			return null;
		}
		byte[] result = null;
		FileInputStream is = null;
		try {
			is = new FileInputStream(path);
			if (encrypt) {
				// The one byte read here is discarded without being checked. For an empty file
				// read returns -1, and the result is an empty array rather than null.
				is.read();
			}
			// toByteArray closes the stream itself; the second close in finally has no effect on
			// an already closed FileInputStream.
			result = toByteArray(is, true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	public static boolean copy(String fromPath, String toPath) {
		if (TextUtils.isEmpty(fromPath) || TextUtils.isEmpty(toPath)) {
			Log.e(TAG, "src path or dst path is null.");
			return false;
		}
		File fromFile = new File(fromPath);
		File toFile = new File(toPath);
		if (!fromFile.exists()) {
			Log.e(TAG, "src file does not exist.");
			return false;
		}
		// The existing destination is removed first, recursively for folders, so copying a folder
		// replaces the target rather than merging into it.
		if (toFile.exists()) {
			delete(toFile.getAbsolutePath());
		}
		boolean result = false;
		if (fromFile.isFile()) {
			result = copyFile(fromPath, toPath);
		} else if (fromFile.isDirectory()) {
			result = copyFolder(fromPath, toPath);
		} else {
			Log.e(TAG, "src file type is unknown!");
		}
		return result;
	}
	
	/**
	 * The createFile result is ignored. If the parent folder still cannot be made,
	 * FileOutputStream throws, which is caught, and the method returns false.
	 */
	private static boolean copyFile(String fromPath, String toPath) {
		boolean result = false;
		InputStream fosfrom = null;
		OutputStream fosto = null;
		try {
			createFile(toPath);
			fosfrom = new FileInputStream(fromPath);
			fosto = new FileOutputStream(toPath);
			byte bt[] = new byte[BUFFER_SIZE];
			int c;
			while ((c = fosfrom.read(bt)) != -1) {
				fosto.write(bt, 0, c);
			}
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The output is closed before the input; a failure on either close is only printed.
			if (fosto != null) {
				try {
					fosto.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fosfrom != null) {
				try {
					fosfrom.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * result starts as the folder-creation outcome. Each child that fails to copy turns it false,
	 * but the loop keeps copying the remaining entries. For example, 3 files with one failing
	 * still copies the other 2 and returns false.
	 */
	private static boolean copyFolder(String fromPath, String toPath) {
		boolean result = true;
		boolean folderCreated = createFolder(toPath);
		if (folderCreated) {
			result = true;
		} else {
			result = false;
		}
		File srcPath = new File(fromPath);
		File[] files = srcPath.listFiles();
		// An empty or unreadable source returns only whether the target folder was created.
		if (files == null || files.length == 0) {
			return result;
		}
		for (File file : files) {
			if (file != null) {
				// The child target path is built as toPath plus the separator plus the entry name,
				// for both files and subfolders.
				String tempTo = new StringBuilder(toPath).append(File.separator).append(file.getName()).toString();
				if (file.isFile()) {
					boolean copyFileResult = copyFile(file.getAbsolutePath(), tempTo);
					if (copyFileResult && result) {
						result = true;
					} else {
						result = false;
					}
				} else if (file.isDirectory()) {
					boolean copyFolderResult = copyFolder(file.getAbsolutePath(), tempTo);
					if (copyFolderResult && result) {
						result = true;
					} else {
						result = false;
					}
				} else {
					Log.e(TAG, "file type is unknown!");
				}
			}
		}
		return result;
	}

	/**
	 * The unit is chosen by the absolute value, so a negative size gets the same unit with its
	 * sign kept. For example, 1536 gives 1536/1024 = 1.5, shown as "1.50KB"; 500 gives "500B";
	 * 5242880 gives "5.00MB". Zero is shown as "0MB", not "0B".
	 */
	public static String getDataSize(long fileSize) {
		DecimalFormat format = new DecimalFormat("####.00");
		long absSize = Math.abs(fileSize);
		if (absSize == 0) {
			return "0MB";
		}
		if (absSize < CONVERSION) {
			return (fileSize + "B");
		}
		if (absSize < Math.pow(CONVERSION, 2)) {
			return format.format(fileSize / (float) CONVERSION) + "KB";
		}
		if (absSize < Math.pow(CONVERSION, 3)) {
			return format.format(fileSize / (float) Math.pow(CONVERSION, 2)) + "MB";
		}
		if (absSize < Math.pow(CONVERSION, 4)) {
			return format.format(fileSize / (float) Math.pow(CONVERSION, 3)) + "GB";
		}
		return format.format(fileSize / (float) Math.pow(CONVERSION, 4)) + "TB";
	}

	public static boolean replaceOldFile(String pathOld, String pathNew) {
		File oldFile = new File(pathOld);
		File newFile = new File(pathNew);

		// If the delete fails, that is only logged, and the rename that follows is left to succeed
		// or fail on its own.
		if (oldFile.exists()) {
			boolean deleteStatus = oldFile.delete();
			Log.d(TAG, "replaceOldFile delete status : " + deleteStatus);
		}

		return newFile.renameTo(oldFile);
	}
	
	 /**
	  * 重命名一个文件
	  * @return boolean
	 */
	public static boolean renameFile(String tempPath, String fixedPath) {
		// Identical paths return true without touching the disk. The rename is refused when the
		// source is missing or the target already exists, so nothing is overwritten.
		if (TextUtils.isEmpty(tempPath) || TextUtils.isEmpty(fixedPath)) {
			return false;
		}
		
		if(tempPath.equals(fixedPath)) {
			DebugLogUtil.logDebug(TAG, "新文件名和旧文件名相同...");
			return true;
		}
		
		boolean result;
		File tempFile = new File(tempPath);
		File fixedFile = new File(fixedPath);
		
		if (tempFile.exists() && !fixedFile.exists()) {
			result = tempFile.renameTo(fixedFile);
		} else {
			DebugLogUtil.logDebug(TAG, "就文件不存在，或者新文件已经存在");
			return false;
		}
		
		return result;
	}
	
	/**
	 * 获取一个文件或文件夹的大小
	 */
	public static long getFileSize(File f) {
		long size = 0;
		// Anything that is not a regular file, including a missing path, goes to getFolderSize,
		// which gives 0 when listFiles returns null.
		if(f.isFile()){
			size = f.length();
		}else {
			size = getFolderSize(f);
		}
		return size;
	}

	/**
	 * Recursive sum of file lengths; directory entries themselves add nothing.
	 */
	private static long getFolderSize(File file) {
		long size = 0;
		File[] fileList = file.listFiles();
		if (fileList != null) {
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					size = size + getFolderSize(fileList[i]);
				} else {
					size = size + fileList[i].length();
				}
			}
		}
		return size;
	}

	/**
	 * Always returns a non-null Properties, which is empty when the file is missing; load errors
	 * are only printed.
	 */
	public static Properties loadProperties(String filePath) {
		Properties properties = new Properties();
		if (!exists(filePath)) {
			return properties;
		}
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(filePath);
			properties.load(fileInputStream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return properties;
	}
	
	/**
	 * store rewrites the whole file, adding the standard date comment line because the comment
	 * argument is null. A failure while closing is only printed, and the method still returns
	 * true.
	 */
	public static boolean saveProperties(String filePath, Properties properties) {
		FileOutputStream fileOutputStream = null;
		try {
			if (!exists(filePath)) {
				createFile(filePath);
			}
			fileOutputStream = new FileOutputStream(filePath);
			properties.store(fileOutputStream, null);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * 删除指定目录里面的过期文件
	 * @param dir 目录路径
	 * @param expired_days 过期天数
	 */
	public static void deleteUnExpectFile(String dir, int expired_days){

        File[] listFiles = listFiles(dir);

        if (listFiles == null) {
            return;
        }

		int length = listFiles.length;

		if(length == 0){
			return;
		}

		// Today's day count is taken once, so every entry is compared against the same day.
		long current = DateUtils.getCurrentDays();

		// 循环删除
		for(File file : listFiles){

			long lastModified = file.lastModified();

			long modifiedDays = DateUtils.getDays(lastModified);

			long diff = current - modifiedDays;

			// The comparison is strict: with expired_days 7, an entry 8 days old is deleted and
			// one exactly 7 days old is kept. Non-empty subfolders fail File.delete and stay, and
			// delete results are ignored.
			if(diff > expired_days){
				file.delete();
			}
		}
	}

	/**
	 * 删除 最早一个文件
	 */
	public static boolean deleteEarliestFile(String dir){

		// Returns false when the folder is missing or empty, or when the delete fails.
		File earliestFile = findEarliestFile(dir);

		if (earliestFile == null) {
			return false;
		} else {
			return earliestFile.delete();
		}
	}

	/**
	 * 如果该目录下, 最早的一个文件的修改时间与今天相差超过 threshold_days 天, 就删除, 否则不删除
	 */
	public static boolean deleteEarliestFile(String dir, int threshold_days){

		File earliestFile = findEarliestFile(dir);

		if (earliestFile == null) {
			return false;
		}
		long lastModified = earliestFile.lastModified();

		long diff = DateUtils.getCurrentDays() - DateUtils.getDays(lastModified);

		// Strict comparison, as in deleteUnExpectFile: only an age greater than threshold_days
		// triggers the delete.
		if(diff > threshold_days){
			return earliestFile.delete();
		}else{
			return false;
		}
	}

	/**
	 * Picks the entry with the smallest lastModified, subfolders included. On a tie the earlier
	 * entry in the array wins. lastModified returns 0 for unreadable entries, so such an entry
	 * would be picked first.
	 */
	public static File findEarliestFile(String dir) {
		File[] listFiles = listFiles(dir);

		if(listFiles == null || listFiles.length == 0){
			return null;
		}
		File earliest = listFiles[0];

		for (File file : listFiles) {

			long timeModified = file.lastModified();

			if(timeModified < earliest.lastModified()){
				earliest = file;
			}
		}
		return earliest;
	}


	/**
	 * 文件是否是当天修改创建的
	 * @param fileName 文件路径
	 * @return boolean
	 */
	public static boolean isModifiedToday(String fileName){
		File file = new File(fileName);
		if (!file.exists()){
			return false;
		}

		long lastModified = file.lastModified();

		// 以天为单位
		long current_days = DateUtils.getCurrentDays();
		long modified_days = DateUtils.getDays(lastModified);
		// Compares day numbers from DateUtils rather than elapsed milliseconds.
		return current_days == modified_days;
	}
}
