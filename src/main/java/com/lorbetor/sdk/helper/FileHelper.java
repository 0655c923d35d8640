/*
 * Static file utilities for the SDK's export folder: paths and time-based names for MP4 files and
 * their thumbnails, deleting, renaming and copying files and folders, copying class-path resources
 * to disk, and measuring sizes. The folder constants are computed once when the class loads, from
 * StorageHelper.getSdCardPath and the appName held by ApplicationWrapper. Most methods log a
 * failure and return false, zero or nothing instead of throwing.
 */
package com.lorbetor.sdk.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lorbetor.sdk.utils.LOG;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class FileHelper {

	public static final String TAG = "FileHelper";

	public static final int SIZETYPE_B = 1;// 获取文件大小单位为B的double值
	public static final int SIZETYPE_KB = 2;// 获取文件大小单位为KB的double值
	public static final int SIZETYPE_MB = 3;// 获取文件大小单位为MB的double值
	public static final int SIZETYPE_GB = 4;// 获取文件大小单位为GB的double值

	public static final String EXPORT_FOLDER_NAME 		= java.io.File.separator + "kakaSDK" + java.io.File.separator;
	public static final String EXPORT_FOLDER_TMP_NAME 	= java.io.File.separator + "tmp" + java.io.File.separator;

	/**
	 * This is evaluated once when FileHelper loads, so ApplicationWrapper.init must have run by
	 * then; otherwise appName is empty and the app-level folder is missing from the path.
	 */
	public  static final String EXPORT_FOLDER 			= StorageHelper.getSdCardPath() + EXPORT_FOLDER_NAME + ApplicationWrapper.getInstance().appName
															+ java.io.File.separator;// 视频文件保存的地址。
	public  static final String EXPORT_FOLDER_TMP 		= EXPORT_FOLDER + EXPORT_FOLDER_TMP_NAME;// 临时文件夹。

	public static final String FILE_EXTENTION_MP4 = ".mp4";
	
	/**
	 * Returns the text between the last separator and the last dot, so /a/kaka_42.mp4 gives
	 * kaka_42. A path with no dot after the last separator makes substring throw.
	 */
	public static String getFileName(String filePath) {
		return filePath.substring(filePath.lastIndexOf(java.io.File.separator) + 1,
				filePath.lastIndexOf("."));
	}

	/**
	 * The leading dot makes the thumbnail a hidden file, so /a/kaka_42.mp4 maps to EXPORT_FOLDER +
	 * .kaka_42.jpg.
	 */
	public static String getThumbFilePath(String filePath) {
		return EXPORT_FOLDER + "." + getFileName(filePath) + ".jpg";
	}

	/**
	 * The name comes from the current millisecond, for example kaka_123, so two calls in the same
	 * millisecond return the same name.
	 */
	public static String createFileNameWithoutExt() {
		return "kaka_" + String.valueOf(Calendar.getInstance().getTimeInMillis());
	}

	public static String createFileName() {
		return createFileNameWithoutExt() + FILE_EXTENTION_MP4;
	}

	public static void mediaScan(Context context, String filePath) {
		LOG.d(TAG,"mediaScan:()");
		if (TextUtils.isEmpty(filePath)) {
			LOG.e(TAG,"filePath  is empty");
			return;
		}

		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.parse("file://" + filePath));
		context.sendBroadcast(intent);
	}

	public static boolean deleteLocalFile(String filePath) {
		LOG.d(TAG,"deleteLocalFile filePath = " + filePath);

		boolean bSuc = false;
		if (TextUtils.isEmpty(filePath)) {
			LOG.e(TAG,"deleteLocalFile:  filePath is empty");
			return bSuc;
		}

		File file = new File(filePath);
		// Only an existing regular file is deleted; a missing path or a directory returns false.
		if (file.exists()) {
			if (file.isFile()) {
				LOG.d(TAG,filePath + "   file.canWrite() = " + file.canWrite());
				bSuc = file.delete();
			}
		}

		LOG.d(TAG,"deleteLocalFile: " + bSuc);
		
		return bSuc;
	}

	/**
	 * Empties the folder depth first and then deletes the folder itself. It returns true whenever
	 * no exception occurs, even for a missing path or when a delete call returns false. A null
	 * path throws inside the try and gives false.
	 */
	public static boolean delDirectory(String strFilePath) {

		boolean bSuc = false;

		try {
			File f = new File(strFilePath);
			if (f.exists() && f.isDirectory()) {
				if (f.listFiles().length == 0) {
					f.delete();
				} else {
					File delFile[] = f.listFiles(); 
					int i = delFile.length;
					for (int j = 0; j < i; j++) {
						if (delFile[j].isDirectory()) {
							delDirectory(delFile[j].getAbsolutePath()); 
						}
						delFile[j].delete(); 
					}
				}
			}
			f.delete();
			bSuc = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bSuc;
	}

	public static boolean renameFile(String oldFilePath, String newFilePath) {
		LOG.d(TAG,"oldFilePath = " + oldFilePath + "   \n newFilePath = " + newFilePath);

		boolean bSuc = false;
		if (TextUtils.isEmpty(oldFilePath) || TextUtils.isEmpty(newFilePath)) {
			LOG.e(TAG,"renameFile: params is empty");
			return bSuc;
		}

		File file = new File(oldFilePath);
		if (!file.exists()) {
			LOG.e(TAG,"renameFile: old file not exist");
			return bSuc;
		}

		bSuc = file.renameTo(new File(newFilePath));
		LOG.d(TAG,"renameFile: " + bSuc);
		
		return bSuc;
	}

	/**
	 * Copies only the entries directly under srcFolder; opening a subfolder as a stream fails and
	 * is logged. destFolder must already exist, because nothing here creates it.
	 */
	public static void copyFolder(String srcFolder, String destFolder) {
		if (TextUtils.isEmpty(srcFolder) || TextUtils.isEmpty(destFolder)) {
			LOG.e(TAG,"copyFolder:  srcFolder or destFolder is empty");
			return;
		}

		File folder = new File(srcFolder);
		String[] filelist = folder.list();
		if (null != filelist) {
			for (String filename : filelist) {
				copyFile(srcFolder + File.separator + filename, destFolder
						+ File.separator + filename);
			}
		}

		LOG.d(TAG,"copyFolder: ");
	}

	public static void copyFile(String srcFile, String destFile) {
		if (TextUtils.isEmpty(srcFile) || TextUtils.isEmpty(destFile)) {
			LOG.e(TAG,"copyFile:  srcFile or destFile is empty");
			return;
		}

		copyFile(new File(srcFile), new File(destFile));
	}

	public static void copyFile(File srcFile, File destFile) {
		if (!srcFile.exists()) {
			LOG.e(TAG,"copyFile:  srcFile is not exist");
			return;
		}

		// This overload owns the input stream and closes it in finally; the stream overload below
		// closes only the output it opens.
		FileInputStream in = null;
		try {
			in = new FileInputStream(srcFile);
			copyFile(in, destFile);

			LOG.d(TAG,"copyFile: " + srcFile.getAbsolutePath() + "="
					+ destFile.getAbsoluteFile());
		} catch (IOException e) {
			LOG.e(TAG,"copyFile: " + e.toString());
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					LOG.e(TAG,"copyFile: " + e.toString());
				}
			}

		}

	}

	public static void copyFile(InputStream in, File destFile) {

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(destFile);

			byte[] bytes = new byte[1024];
			int count;
			// read returns -1 at the end of the stream, which ends the loop; an existing destFile
			// is overwritten from the start.
			while ((count = in.read(bytes)) > 0) {
				fos.write(bytes, 0, count);
			}

			LOG.d(TAG,"copyFile finish");

		} catch (IOException e) {
			LOG.e(TAG,"copyFile: " + e.toString());
		} finally {
			if (null != fos) {
				try {
					fos.close();
				} catch (IOException e) {
					LOG.e(TAG,"copyFile: " + e.toString());
				}
			}
		}

	}

	/**
	 * 从应用程序内部资源复制文件到指定的 File 路径
	 */
	public static void copyResFromSrc(String fileName, String destFilePath) {
		InputStream is = null;
		OutputStream os = null;
		try {
			int iBufferLen = 1024;// 作为读写缓存
			is = FileHelper.class.getResourceAsStream(fileName);
			// The resource is found through Class.getResourceAsStream, so a name without a leading
			// slash is relative to this class's package. A missing resource throws before the
			// output file is opened, so no empty file is left behind.
			if (is == null) {
				throw new FileNotFoundException(fileName);
			}
			os = new FileOutputStream(new File(destFilePath));
			byte[] rw = new byte[iBufferLen];
			while (true) {
				int len = is.read(rw, 0, iBufferLen);
				if (len == -1) {
					break;
				}
				os.write(rw, 0, len);
			}

		} catch (Exception e) {
			e.printStackTrace();
			LOG.e(TAG, e.getMessage());
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
					LOG.e(TAG, e.getMessage());
				}
			}

			if (null != os) {
				try {
					os.close();
				} catch (IOException e) {
					LOG.e(TAG, e.getMessage());
				}
			}
		}

	}

	
	/**
	 * 取得文件大小
	 * 
	 * @param filePath
	 * @param sizeType
	 * @return double
	 */
	public static double getFileOrFilesSize(String filePath, int sizeType) {
		File file = new File(filePath);
		long blockSize = 0;
		try {
			// Any exception while summing leaves blockSize at 0, so the caller gets 0 rather than
			// a partial total.
			if (file.isDirectory()) {
				blockSize = getFileSizes(file);
			} else {
				blockSize = getFileSize(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return FormetFileSize(blockSize, sizeType);
	}

	public static String getAutoFileOrFilesSize(String filePath) {
		File file = new File(filePath);
		long blockSize = 0;
		try {
			if (file.isDirectory()) {
				blockSize = getFileSizes(file);
			} else {
				blockSize = getFileSize(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return FormetFileSize(blockSize);
	}

	/**
	 * 取得文件大小，文件不存在时创建该文件
	 * 
	 * @param file
	 * @return long
	 * @throws Exception
	 */
	private static long getFileSize(File file) throws Exception {
		long size = 0;
		if (file.exists()) {
			FileInputStream fis = null;
			// The stream is opened only to be closed again, so an unreadable file throws here and
			// ends the whole total.
			fis = new FileInputStream(file);
			size = file.length();
			fis.close();
		} else {
			// As a result, measuring a path that does not exist leaves an empty file there and
			// reports 0.
			file.createNewFile();
		}
		return size;
	}

	// 递归取得文件夹大小
	private static long getFileSizes(File f) throws Exception {
		long size = 0;
		// listFiles returns null for a folder it cannot read, which makes flist.length throw; the
		// caller catches this and reports 0.
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSizes(flist[i]);
			} else {
				size = size + getFileSize(flist[i]);
			}
		}
		return size;
	}

	/**
	 * 转换文件大小,指定转换的类型
	 * 
	 * @param fileSize
	 * @param sizeType
	 * @return double
	 */
	private static double FormetFileSize(long fileSize, int sizeType) {
		// "#.00" rounds to two decimals and is parsed back, e.g. 1572864 bytes as MB gives "1.50",
		// which becomes 1.5. The dot is fixed, whatever the device's locale. An unknown sizeType
		// returns 0.
		DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
		double fileSizeLong = 0;
		switch (sizeType) {
		case SIZETYPE_B:
			fileSizeLong = Double.valueOf(df.format((double) fileSize));
			break;
		case SIZETYPE_KB:
			fileSizeLong = Double.valueOf(df.format((double) fileSize / 1024));
			break;
		case SIZETYPE_MB:
			fileSizeLong = Double.valueOf(df.format((double) fileSize / 1048576));
			break;
		case SIZETYPE_GB:
			fileSizeLong = Double.valueOf(df.format((double) fileSize / 1073741824));
			break;
		default:
			break;
		}
		return fileSizeLong;
	}

	/**
	 * 转换文件大小,自动选择合适的单位(B/KB/MB/GB)
	 * 
	 * @param fileS
	 * @return String
	 */
	private static String FormetFileSize(long fileS) {
		// This uses the default locale's symbols, so the separator may be a comma; '#.00' keeps
		// two decimals, so 1536 bytes gives 1.50KB and 512 gives 512.00B.
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "0B";
		if (fileS == 0) {
			return fileSizeString;
		}
		// Each branch uses the largest unit the size reaches: below 1024 bytes stays in B, below
		// 1048576 in KB, below 1073741824 in MB, and the rest in GB.
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "GB";
		}
		return fileSizeString;
	}
	
	/**
	 * 删除某个目录下指定扩展名的文件
	 */
	public static void deleteLocalFileWithExt(String folderPath,String extension) {
		try {
			File f = new File(folderPath);
			if (f.exists() && f.isDirectory()) {
				File delFile[] = f.listFiles();
				int i = delFile.length;
				if (i != 0) {
					for (File file : delFile) {
						if (file.isFile()) {
							// The extension is matched as plain text at the end of the path, so it
							// should include its dot, such as .mp4. Only files directly inside the
							// folder are checked.
							if (file.getPath().endsWith(extension)) {
								file.delete();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			LOG.d(TAG, e.getMessage());
		}
	}
	
}
