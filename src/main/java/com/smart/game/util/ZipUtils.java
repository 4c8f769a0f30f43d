/*
 * Packs a file or directory tree into a zip archive, and unpacks a zip stream into a directory.
 * zip opens one ZipOutputStream and hands each top-level item to the recursive zipFileOrDirectory,
 * which builds each entry name from the relative path joined with '/'. Any IOException from that
 * recursion reaches zip and makes it return false. Unzipping reads entries in order, refuses any
 * entry that would land outside the output directory, and creates folders or writes files through
 * FileUtils.writeStreamToFile. The zip stream is closed when unzipping ends, whether it succeeds
 * or fails.
 */
package com.smart.game.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * zip压缩文件
 */
public class ZipUtils {


	/**
	 * Bytes copied per read while packing each file.
	 */
	private static final int BUFF_SIZE = 4096;

	/**
	 * 生成zip包
	 * @param srcZippedSpecUrl 待压缩的文件路径
	 * @param targetZipUrl 压缩后生成的文件路径
	 * @return 压缩包完整写出时为 true
	 */
	public static boolean zip(String srcZippedSpecUrl, String targetZipUrl) {
		ZipOutputStream out = null;
		try {
			File targetZip = new File(targetZipUrl);
			File srcZippedFile = new File(srcZippedSpecUrl);
			out = new ZipOutputStream(new FileOutputStream(targetZip));


			// A single file becomes one entry named by its file name. For a directory, its
			// children sit at the archive root without the directory's own name: zipping a/
			// holding b.txt and sub/c.txt gives entries b.txt and sub/c.txt.
			if (srcZippedFile.isFile()) {
				// 不需要遍历目录
				zipFileOrDirectory(out, srcZippedFile, "");

			} else {
				// 遍历目录
				File[] contentFiles = srcZippedFile.listFiles();
				// listFiles gives null when the path does not exist or cannot be listed.
				if (contentFiles == null) {
					throw new FileNotFoundException(srcZippedSpecUrl);
				}
				for (int i = 0; i < contentFiles.length; ++i) {
					File f = contentFiles[i];
					zipFileOrDirectory(out, f, "");
				}
			}
			// Closing here writes the archive's trailing directory, so a failure at that point is
			// caught and returns false instead of true.
			out.close();
			return true;

		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (null != out) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * 递归压缩文件/目录到zip
	 */
	private static void zipFileOrDirectory(ZipOutputStream out, File f, String base) throws IOException {
		FileInputStream in = null;
		try {
			if (!f.isDirectory()) {
				byte[] buffer = new byte[BUFF_SIZE];
				in = new FileInputStream(f);
				// 第一个参数为文件在压缩中的相对路径
				String entryfile = base + f.getName();
				// Entry name is the parent prefix plus the name, e.g. base "sub/" and c.txt give
				// "sub/c.txt". Empty directories add no entry.
				out.putNextEntry(new ZipEntry(entryfile));
				int len = 0;
				// 复制数据到压缩包
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.closeEntry();

			} else {
				File contentFiles[] = f.listFiles();
				for (int i = 0; i < contentFiles.length; ++i) {
					File sonFile = contentFiles[i];
					zipFileOrDirectory(out, sonFile, base + f.getName() + "/");
				}
			}
		} catch (IOException e) {
			// 一个文件写不进去，整个压缩包就不完整
			e.printStackTrace();
			// The error is rethrown so the caller stops and reports failure.
			throw e;
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}



	private static boolean UnZipFolder(ZipInputStream zis, String outPathString) {
		try {
			ZipEntry zipEntry;
			while ((zipEntry = zis.getNextEntry()) != null) {
				String szName = zipEntry.getName();
				String spath  = new StringBuilder(outPathString).append(File.separator).append(szName).toString();
				// 拒绝解压到目标目录之外的条目
				if (!new File(spath).getCanonicalPath().startsWith(new File(outPathString).getCanonicalPath() + File.separator)) {
					return false;
				}
				if (zipEntry.isDirectory()) {
					//获取部件的文件夹名
					szName = szName.substring(0, szName.length() - 1);
					File folder = new File(spath);
					// An existing folder is accepted, and mkdirs also creates missing parents.
					if (!folder.isDirectory() && !folder.mkdirs()) {
						return false;
					}
				} else
				{
					// The stream is positioned at the current entry, so this writes only that
					// entry's bytes.
					if (!FileUtils.writeStreamToFile(zis, spath)) {
						return false;
					}
				}

			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				zis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return true;
	}
	/**
	 * Any input stream works; it is closed by the time this returns.
	 */
	public static boolean UnZipFolder(InputStream inputStream, String outPathString) {
		return UnZipFolder(new ZipInputStream(inputStream), outPathString);
	}
}
