/*
 * Maps caller paths onto app storage and reads, writes, deletes or streams files there, with
 * helpers for zip extraction, in-place patching, asset reading and path lookup. Relative paths get
 * a leading slash and are prefixed with either the external-storage app directory or the internal
 * files directory. Named reads and writes, and the Context-based stream and delete methods, then
 * pass the path through getEncryptFileName, so the file actually stored is named by the MD5 of its
 * last segment. Writes turn non-byte-array objects into JSON and may AES-encrypt them with a key;
 * reads reverse this only when the same key is given. Directory roots are resolved lazily and
 * cached in the singleton's fields.
 */
package com.baidu.commonlib.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.commonlib.DataManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Write object into external storage or internal storage. Read object or
 * InputStream from storage. External storage files live under
 * &lt;external storage&gt;/.umbrella; internal storage files live in the app's files directory.
 * File names are stored as the MD5 of the last path segment.
 */
public class FileManager {

	private static final String TAG = "FileManager";

	/**
	 * Prepended to relative paths that lack it, so "a/b" and "/a/b" resolve to the same file.
	 */
	private static final String SEPARATOR = "/";
	/**
	 * These flag values select a root in getPath; any other value makes getPath return an empty
	 * string.
	 */
	public static final int FLAG_APP_FILES_DIR = 1;
	public static final int FLAG_UMBRELLA_DIR_IN_SDCARD = 2;
	public static final int FLAG_DOWNLOAD_DIR_IN_SDCARD = 3;
	public static final int FLAG_APP_CACHE_DIR = 4;

	private static final String APP_DIR_IN_SDCARD = "/.umbrella";

	/**
	 * Cached roots, filled on first use by the synchronized getters; an empty string means not yet
	 * resolved.
	 */
	private String appFileDir = "";
	private String appCacheDir = "";
	private String appDirInSDCard = "";

	/**
	 * Files longer than this (5 MiB) are not read; readObjectWithAbsoluteName returns null for
	 * them.
	 */
	private static final long MAX_BYTE_FOR_READ = 5 * 1024 * 1024;

	private static FileManager instance = null;

	/**
	 * Lazy singleton; synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized FileManager getInstance() {
		if(instance == null){
			instance = new FileManager();
		}
		return instance;
	}
	
	/**
	 * 直接使用绝对路径/存储文件名文件创建输入流，读取文件。
	 * 文件超过 MAX_BYTE_FOR_READ 时返回 null；key 非空时先解密，解密失败返回 null。
	 * */
	public byte[] readObjectWithAbsoluteName(String absoluteName, String key) {
		// The plain name is hashed before the existence check, e.g. "/x/config.json" becomes "/x/"
		// plus the MD5 of "config.json"; a name with no slash yields null and the method returns
		// null.
		absoluteName = getEncryptFileName(absoluteName);
		if(TextUtils.isEmpty(absoluteName)){
			return null;
		}
		File file = new File(absoluteName);
		if (!file.exists()) {
			return null;
		}
		FileInputStream inputStream = null;
		ByteArrayOutputStream baos = null;
		byte[] bytes = null;
		try {
			inputStream = new FileInputStream(file);
			// When the file exceeds the limit this block is skipped, bytes stays null, and null is
			// returned after the stream is closed.
			if (file.length() <= MAX_BYTE_FOR_READ) {
				baos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int i = 0;
				while ((i = inputStream.read(buf)) > 0) {
					baos.write(buf, 0, i);
				}
				bytes = baos.toByteArray();
				// With a key, the whole file is decoded as UTF-8 text and decrypted; an empty
				// result counts as failure and null is returned, while finally still closes both
				// streams.
				if (!TextUtils.isEmpty(key)) {
					String json = AESUtil.decrypt(key, new String(bytes, "UTF-8"));
					if(!TextUtils.isEmpty(json)){
						bytes = json.getBytes();
					}else{
						return null;
					}
				}
			}
		} catch (FileNotFoundException e) {
			// Only opening the file throws this, so bytes is still null here.
			LogUtil.d(TAG, "FileNotFoundException when readObject:" + e);
		} catch (IOException e) {
			LogUtil.d(TAG, "IOException when readObject:" + e);
			bytes = null;
		} catch (Exception e) {
			LogUtil.d(TAG, "Exception when readObject:" + e);
			bytes = null;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
				LogUtil.d(TAG, "IOException when close stream:" + e);
			}
		}
		return bytes;
	}
	
	/**
	 * 从 SD 卡上的应用目录读取文件
	 * key 解密用的密钥
	 * */
	public byte[] readObjectInSDcard(String relativePath, String key) {
		if (TextUtils.isEmpty(relativePath)) {
			return null;
		}
		if (!relativePath.startsWith(SEPARATOR)) {
			relativePath = SEPARATOR + relativePath;
		}
		// The external root is resolved only after the empty check, so an empty path never touches
		// storage.
		return readObjectWithAbsoluteName(getAppDirInSDCard() + relativePath, key);
	}
	/**
	 * 从应用内部的 files 目录读取文件
	 * */
	public byte[] readObjectInCacheDir(String relativePath, String key) {
		if (TextUtils.isEmpty(relativePath)) {
			return null;
		}
		if (!relativePath.startsWith(SEPARATOR)) {
			relativePath = SEPARATOR + relativePath;
		}
		return readObjectWithAbsoluteName(getAppFileDir() + relativePath, key);
	}
	
	
	/**
	 * 先尝试读Sdcard，再尝试读cacheDir
	 * */
	public byte[] readObjectInSDcardOrCache(String relativePath, String key) {
		if (TextUtils.isEmpty(relativePath)) {
			return null;
		}
		if (!relativePath.startsWith(SEPARATOR)) {
			relativePath = SEPARATOR + relativePath;
		}
		// Falls back to the internal copy whenever the external read gives null: missing file,
		// oversize file or failed decryption; the slash prefix added above is not duplicated
		// because the callee checks it again.
		byte[] bytes = readObjectInSDcard(relativePath, key);
		if(bytes == null)
			bytes = readObjectInCacheDir(relativePath, key);
		return bytes;
	}
	
	@Deprecated
	public byte[] readObject(String absoluteName ,String key) {
		return readObjectWithAbsoluteName(absoluteName, key);
	}

	/**
	 * 根据传入的相对路径自动确定如何读文件。如果是.apk、.zip这样的文件，直接读sdcard， 这样做是因为readObject(String absoluteName)这个
	 * 方法可能要读取大文件。
	 */
	@Deprecated
	public byte[] readObject(Context context, String relativeName) {
		// The context argument is unused; no key is passed, so files are read back undecrypted.
		if (TextUtils.isEmpty(relativeName)) {
			return null;
		}
		if (!relativeName.startsWith(SEPARATOR)) {
			relativeName = SEPARATOR + relativeName;
		}
		// The extension of the plain relative name picks the root: "/a.ZIP" reads external
		// storage, "/a.json" the internal files directory.
		if (isBigFile(relativeName)) {
			return readObject(getAppDirInSDCard() + relativeName, null);
		} else {
			return readObject(getAppFileDir() + relativeName, null);
		}
	}

	@Deprecated
	public byte[] readObjectFormSDCard(String relativePath) {
		if (TextUtils.isEmpty(relativePath)) {
			return null;
		}
		if (!relativePath.startsWith(SEPARATOR)) {
			relativePath = SEPARATOR + relativePath;
		}
		return readObject(getAppDirInSDCard() + relativePath, null);
	}

	/**
	 * The context argument is unused; reads from the internal files directory with no decryption.
	 */
	public byte[] readObjectFormDataFile(Context context, String relativePath) {
		if (TextUtils.isEmpty(relativePath)) {
			return null;
		}
		if (!relativePath.startsWith(SEPARATOR)) {
			relativePath = SEPARATOR + relativePath;
		}
		return readObject(getAppFileDir() + relativePath, null);
	}

	/**
	 * 直接使用绝对路径/存储文件名文件创建输出流，存入文件。
	 * 非 byte[] 对象先转为 JSON，key 非空时再加密。
	 * */
	public boolean writeObjectWithAbsoluteName(String absoluteName, Object object, String key) {
		// Uses the same hashing as the read methods, so writing and later reading one path meet at
		// the same stored file.
		absoluteName = getEncryptFileName(absoluteName);
		if(TextUtils.isEmpty(absoluteName)){
			return false;
		}
		File file = new File(absoluteName);
		File parent = file.getParentFile();
		// The mkdirs result is not checked; if it fails, opening the output stream throws and the
		// method returns false.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			byte[] bytes = null;
			// Byte arrays are written as given, neither JSON-encoded nor encrypted, even when a
			// key is supplied.
			if (object instanceof byte[]) {
				bytes = (byte[]) object;
			} else {
				String obj2Str = JsonMapper.toJson(object);
				if (!TextUtils.isEmpty(key)) {
					// The ciphertext string is then encoded as UTF-8, matching how
					// readObjectWithAbsoluteName decodes it before decrypting.
					obj2Str = AESUtil.encrypt(key, obj2Str);
				}
				bytes = obj2Str.getBytes("UTF-8");
			}
			if (bytes == null) {
				return false;
			}
			// Opening the stream truncates any existing file, so a write replaces earlier
			// contents.
			fos = new FileOutputStream(file);
			fos.write(bytes);
			return true;
		} catch (IOException e) {
			LogUtil.d(TAG, "IOException when save api cache:" + e);
			return false;
		} catch (Exception e) {
			LogUtil.d(TAG, "Exception when save api cache:" + e);
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					LogUtil.d(TAG, "IOException when close stream:" + e);
				}
			}
		}
	}
	
	public boolean writeObjectToSDcard(String relativePath, Object object, String key) {
		// "mounted" is the value of Environment.MEDIA_MOUNTED; without mounted external storage
		// nothing is attempted.
		if(!("mounted".equals(Environment.getExternalStorageState()))){
			LogUtil.w(TAG, "writeObjectToSDcard, but SDcard is not mounted!");
			return false;
		}
		if (TextUtils.isEmpty(relativePath)) {
			LogUtil.w(TAG, "writeObjectToSDcard, but relativeName is null: " + relativePath);
			return false;
		}
		if (!relativePath.startsWith(SEPARATOR)) {
			relativePath = SEPARATOR + relativePath;
		}
		return writeObjectWithAbsoluteName(getAppDirInSDCard() + relativePath,
				object, key);
	}
	
	public boolean writeObjectToCacheDir(String relativePath, Object object, String key) {
		
		if (TextUtils.isEmpty(relativePath)) {
			LogUtil.w(TAG, "writeObjectToCacheDir, but relativeName is null: " + relativePath);
			return false;
		}
		if (!relativePath.startsWith(SEPARATOR)) {
			relativePath = SEPARATOR + relativePath;
		}
		return writeObjectWithAbsoluteName(getAppCacheDir() + relativePath,
				object, key);
	}
	
	/**
	 * 先尝试写到Sdcard，如果Sdcard不存在或写入失败，写到cacheDir目录下
	 */
	public boolean writeObjectToSDcardOrCacheDir(String relativePath, Object object,
												 String key) {
		if (TextUtils.isEmpty(relativePath)) {
			LogUtil.w(TAG, "writeObjectToSDcardOrCacheDir, but relativeName is null: " + relativePath);
			return false;
		}
		if (!relativePath.startsWith(SEPARATOR)) {
			relativePath = SEPARATOR + relativePath;
		}
		boolean success = false;
		// The mount state is checked here to skip the external attempt; when unmounted or when
		// that write fails, the cache-directory write runs instead.
		String sdCard = Environment.getExternalStorageState();
		String state = Environment.MEDIA_MOUNTED;
		if (state.equals(sdCard)) {
			success = writeObjectToSDcard(relativePath, object, key);
		}
		if (!success) {
			success = writeObjectToCacheDir(relativePath, object, key);
		}
		return success;
	}
	
	@Deprecated
	public boolean writeObject(String absoluteName, Object object, String key) {
		return writeObjectWithAbsoluteName(absoluteName, object, key);
	}

	/**
	 * 根据传入的相对路径自动确定如何写文件。如果是.apk、.zip这样的文件，直接写sdcard， 这样做是因为writeObject(String absoluteName,Object
	 * object)这个 方法可能要写文件可能非常大。
	 */
	@Deprecated
	public boolean writeObject(Context context, String relativeName, Object object) {
		// Mirrors the deprecated read: the extension chooses the root and no key is used.
		boolean ret = false;
		if (relativeName == null || relativeName.equals("")) {
			LogUtil.d(TAG, "write object, but relativeName is null: " + relativeName);
			return false;
		}
		if (!relativeName.startsWith(SEPARATOR)) {
			relativeName = SEPARATOR + relativeName;
		}
		if (isBigFile(relativeName)) {
			ret = writeObject(getAppDirInSDCard() + relativeName, object, null);
		} else {
			ret = writeObject(getAppFileDir() + relativeName, object, null);
		}

		return ret;
	}

	/**
	 * Opens the path exactly as given, without hashing; returns null when the file cannot be
	 * opened.
	 */
	public FileInputStream getFileInputStream(String absName) {
		FileInputStream inputStream = null;
		File file = new File(absName);
		try {
			inputStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			// silence
		}
		return inputStream;
	}

	public FileInputStream getFileInputStream(Context context, String relativeName) {
		if (relativeName == null || relativeName.equals("")) {
			return null;
		}
		if (!relativeName.startsWith(SEPARATOR)) {
			relativeName = SEPARATOR + relativeName;
		}
		String name;
		if (isBigFile(relativeName)) {
			// The hashed name is used, so this opens files stored by the write methods under the
			// same relative name.
			name = getEncryptFileName(getAppDirInSDCard() + relativeName);
		} else {
			name = getEncryptFileName(getAppFileDir() + relativeName);
		}
		return TextUtils.isEmpty(name) ? null : getFileInputStream(name);
	}

	/**
	 * Only existing regular files at the exact path are deleted; directories and missing paths
	 * give false.
	 */
	public boolean deleteFile(String absName) {
		File file = new File(absName);
		if (file.exists() && file.isFile()) {
			return file.delete();
		}
		return false;
	}

	public boolean deleteFile(Context context, String relativeName) {
		if (relativeName == null || relativeName.equals("")) {
			return false;
		}

		if (!relativeName.startsWith(SEPARATOR)) {
			relativeName = SEPARATOR + relativeName;
		}
		String name;
		if (isBigFile(relativeName)) {
			name = getEncryptFileName(getAppDirInSDCard() + relativeName);
		} else {
			name = getEncryptFileName(getAppFileDir() + relativeName);
		}
		// Short-circuits so deleteFile is never called with a null name.
		return !TextUtils.isEmpty(name) && deleteFile(name);
	}

	/**
	 * 解压一个压缩文档 到指定位置
	 * 
	 * @param zipFileString
	 *            压缩包的名字
	 * @param outPathString
	 *            指定的路径
	 * @throws ZipException
	 * @throws IOException
	 */
	public boolean upZipFile(String zipFileString, String outPathString)
			throws ZipException, IOException {
		// Returns false without throwing when the archive is missing; opening the ZipFile and
		// resolving canonical paths may throw to the caller.
		File file = new File(zipFileString);
		if (!file.exists() || !file.isFile()) {
			return false;
		}
		File outPath = new File(outPathString);
		if (!outPath.exists()) {
			outPath.mkdirs();
		}
		ZipFile zipFile = new ZipFile(file);
		Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
		ZipEntry zipEntry = null;
		byte[] buffer = new byte[1024];
		boolean extracted = true;
		while (enumeration.hasMoreElements()) {
			zipEntry = (ZipEntry) enumeration.nextElement();
			if (zipEntry.isDirectory()) {
				LogUtil.d("upZipFile", "ze.getName() = " + zipEntry.getName());
				// Entry names are appended directly to outPathString, so it needs a trailing
				// separator: "/out/" plus "res/" gives "/out/res/".
				String dirstr = outPathString + zipEntry.getName();
				LogUtil.d("upZipFile", "str = " + dirstr);
				File f = new File(dirstr);
				// Entries whose canonical path leaves outPath are skipped, e.g. "../x" resolves
				// above it and is not created.
				if (!isInsideDir(outPath, f)) {
					LogUtil.w(TAG, "skip zip entry outside target dir: " + zipEntry.getName());
					continue;
				}
				// mkdir creates only the last level, so a nested directory appears only if its
				// parent already exists.
				f.mkdir();
				continue;
			}
			LogUtil.d(TAG, "ze.getName() = " + zipEntry.getName());
			// Parent directories are not created for file entries; if one is missing, opening the
			// output fails, extracted becomes false and the loop moves on.
			File entryFile = new File(outPathString + zipEntry.getName());
			if (!isInsideDir(outPath, entryFile)) {
				LogUtil.w(TAG, "skip zip entry outside target dir: " + zipEntry.getName());
				continue;
			}
			OutputStream outputStream = null;
			InputStream inputStream = null;
			try {
				outputStream = new BufferedOutputStream(new FileOutputStream(
						entryFile));
				inputStream = new BufferedInputStream(
						zipFile.getInputStream(zipEntry));
				int readLen = 0;
				while ((readLen = inputStream.read(buffer, 0, 1024)) != -1) {
					outputStream.write(buffer, 0, readLen);
				}
				outputStream.flush();
			} catch (Exception e) {
				e.printStackTrace();
				extracted = false;
			}  finally {
				try {
					if(outputStream != null) {
						outputStream.close();
					}
					if(inputStream != null) {
						inputStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}
		zipFile.close();
		LogUtil.d(TAG, "upZipFile finish");
		return extracted;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links; the trailing separator in the prefix keeps
	 * "/out2/f" from counting as inside "/out", and the directory itself counts as inside.
	 */
	private boolean isInsideDir(File dir, File target) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
		return targetPath.equals(dirPath) || targetPath.startsWith(prefix);
	}
	
	/**
	 *  在已有文件的 offset 位置覆盖写入 byte 数据（写入范围必须在原文件长度内），返回写入结果。
	 */
	public boolean writeFileWithOffsetBytes(String absoluteName, long offset, byte[] newBytes) {
		File file = new File(absoluteName);
		// The patch must fit in the current length: with a 100-byte file, offset 90 and 10 bytes
		// pass (100 >= 100) but 11 bytes fail, so the file never grows.
		if(!file.exists() || file.length() < offset + newBytes.length){
			return false;
		}
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(absoluteName,"rw");
			raf.seek(offset);
			raf.write(newBytes);
			raf.close();
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * 得到存储数据的路径。
	 */
	public String getPath(Context context,int flag){
		// An unknown flag logs a warning and leaves the path empty.
		String path = "";
		switch (flag) {
		case FLAG_APP_FILES_DIR:
			path = getAppFileDir();
			break;
		case FLAG_APP_CACHE_DIR:
			path = getAppCacheDir();
			break;
		case FLAG_UMBRELLA_DIR_IN_SDCARD:
			path = getAppDirInSDCard();
			break;
		case FLAG_DOWNLOAD_DIR_IN_SDCARD:
			// Only the path is built; the download directory is not created here.
			path = getAppDirInSDCard() + "/download";
			break;
		default:
			LogUtil.w(TAG, "wrong flag in fun getPath: " + flag);
			break;
		}
		return path;
	}
	/**
	 * For appName "foo" this gives "<files dir>/app/foo/", always ending with a separator.
	 */
	public String getAppDir(String appName){
		return new StringBuilder(getAppFileDir()).append("/app/").append(appName).append(SEPARATOR).toString();
	}
	
	/**
	 * The extension is the text after the last '.', compared case-insensitively: "/a.apk" is true,
	 * "/a.tar" false, and a name with no dot false.
	 */
	private boolean isBigFile(String relativeName) {
		if (relativeName == null) {
			return false;
		}
		int index = relativeName.lastIndexOf('.');
		if (index >= 0) {
			String suffix = relativeName.substring(index + 1);
			suffix = suffix.toLowerCase();
			if ("apk".equals(suffix) || "zip".equals(suffix)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Resolved through DataManager's stored context, which must therefore be set before the first
	 * file operation.
	 */
	private synchronized String getAppFileDir() {
		if(TextUtils.isEmpty(appFileDir)){
			appFileDir = DataManager.getInstance().getContext().getFilesDir().getAbsolutePath();
		}
		return appFileDir;
	}

	private synchronized String getAppCacheDir() {
		if(TextUtils.isEmpty(appCacheDir)){
			appCacheDir = DataManager.getInstance().getContext().getFilesDir().getAbsolutePath();
		}
		return appCacheDir;
	}

	/**
	 * Built as the external storage root followed by "/.umbrella".
	 */
	private synchronized String getAppDirInSDCard() {
		if(TextUtils.isEmpty(appDirInSDCard)){
			appDirInSDCard = Environment.getExternalStorageDirectory().getAbsolutePath() + APP_DIR_IN_SDCARD;
		}
		return appDirInSDCard;
	}
	
	/**
	 * 把路径最后一段文件名替换为其 MD5 值
	 */
	private String getEncryptFileName(String fileName) {
		// Returns null for empty names, names without '/', and names ending in '/', so directory
		// paths can never be read or written through the hashed methods.
		if (TextUtils.isEmpty(fileName)) {
			return null;
		}
		int lastIndex = fileName.lastIndexOf("/");
		if (lastIndex < 0) {
			return null;
		}
		String preFix = fileName.substring(0, lastIndex + 1);
		String suffix = fileName.substring(lastIndex + 1, fileName.length());
		if(TextUtils.isEmpty(suffix)){
			return null;
		}
		return preFix + MD5Util.getMD5(suffix);
	}

	
	/**
	 * Lines are concatenated without separators and decoded with the platform default charset; any
	 * failure returns an empty string.
	 */
	public static String readAssetsFile(String fileName, Context context) {
		if(context == null || TextUtils.isEmpty(fileName)){
			return "";
		}
		 String Result = "";
		BufferedReader bf = null;
		try {
			InputStream is = context.getResources().getAssets().open(fileName);
			bf = new BufferedReader(new InputStreamReader(is));
			String line = "";
			while ((line = bf.readLine()) != null) {
				Result += line;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (bf != null) {
				try {
					bf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return Result;
	}
	
	/**
	 * With mounted storage the app-specific external directory for type is used; otherwise that
	 * directory is used only when storage is not removable and the directory exists, else "<files
	 * dir>/type/code". No directory is created.
	 */
	public String getExternalFilesDir(Context mContext, String type, String code){
		String folderPath = "";
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			folderPath = mContext.getExternalFilesDir(type).getAbsolutePath() + "/" + code;
		}
		else {
			File externalDir = mContext.getExternalFilesDir(type);
			if(Environment.isExternalStorageRemovable() || externalDir == null) {
				folderPath = getAppFileDir() + "/" + type + "/" + code;
			}
			else {
				folderPath = externalDir.getAbsolutePath() + "/" + code;
			}
		}
		return folderPath;
	}
	
}
