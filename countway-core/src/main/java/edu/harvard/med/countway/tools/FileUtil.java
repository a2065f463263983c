package edu.harvard.med.countway.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.util.Properties;

/**
 * Loads classpath resources through this class's own class loader, whether they sit on disk or
 * inside a JAR.
 */
public class FileUtil {

	private final static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(FileUtil.class);

	/**
	 * @param fileName to open as a {@link InputStream}
	 * @return the {@link Properties} found
	 * @throws IOException
	 */
	public static Properties getProperties(String fileName) throws IOException {
		try (InputStream fileStream = getResourceStream(fileName)) {
			return getProperties(fileStream);
		}
	}

	/**
	 * @param file to open as a {@link InputStream}
	 * @return the {@link Properties} found
	 * @throws IOException
	 */
	public static Properties getProperties(File file) throws IOException {
		Properties props = new Properties();
		try (InputStream fileStream = new FileInputStream(file)) {
			props.load(fileStream);
		}
		return props;
	}

	/**
	 * @param fileStream to load into {@link Properties}
	 * @return the {@link Properties} found
	 * @throws IOException
	 */
	public static Properties getProperties(InputStream fileStream) throws IOException {
		Properties props = new Properties();
		// The caller owns fileStream. It is read to the end but not closed here.
		props.load(fileStream);
		return props;
	}

	/**
	 * @param fileName to open as a {@link InputStream}
	 * @return the {@link InputStream} opened for this file
	 * @throws IOException 
	 */
	public static InputStream getResourceStream(String fileName) throws IOException {
		// If the resource is not found, url is null and the next line throws NullPointerException.
		URL url = getResourceUrl(fileName);
		InputStream fileStream;
		// Inside a JAR the URL path is not a file path, so the class loader opens the stream.
		// Otherwise the URL itself is opened, which decodes escapes such as %20 in its path.
		if (url.getProtocol().equals("jar") ) {
			// handle JAR files
			fileStream = getClassLoader().getResourceAsStream(fileName);
		} else {
			fileStream = url.openStream();
		}

		return fileStream;
	}

	/**
	 * @param fileName to open as a {@link File}
	 * @return the {@link URL} to the given resource; returns null if the resource could not be found
	 */
	public static URL getResourceUrl( String fileName ) throws IOException {
		return getClassLoader().getResource(fileName);
	}

	/**
	 * @param fileName to open as a resource file {@link File}
	 * @return a {@link File} to the given resource; 
	 * @throws IOException 
	 */
	public static File getResourceFile(String fileName) throws IOException {
		URL url = getResourceUrl(fileName);
		// The URL path, its escapes such as %20 decoded, names a real file only when the resource
		// is unpacked on disk, not inside a JAR.
		File file = new File( URI.create(url.getPath()).getPath() );
		log.debug("resource file: " + file);
		log.debug("resource file path: " + file.getPath());
		log.debug("resource file absolute path: " + file.getAbsolutePath());
		return file;
	}

	/**
	 * @param fileName of the resource
	 * @return modified time stamp
	 * @throws IOException 
	 */
	public static long getResourceLastModified(String fileName) throws IOException {
		File file = getResourceFile(fileName);
		// File.lastModified returns 0 when no file exists at that path.
		return file.lastModified();
	}

	/**
	 * @param fileName into the String to return
	 * @return String containing the file contents
	 * @throws IOException
	 */
	public static String getResourceString(String fileName) throws IOException {
		try (InputStream fileStream = getResourceStream(fileName)) {
			return read(fileStream);
		}
	}

	/**
	 * @param stream into the String to return
	 * @return String containing the file contents
	 * @throws IOException 
	 */
	public static String read(InputStream stream) throws IOException {
		// Decodes with the platform default charset.
		return read( new InputStreamReader(stream) );
	}

	/**
	 * @param filename
	 * @return String containing the file contents
	 * @throws IOException
	 */
	public static String read(File filename) throws IOException {
		try (Reader reader = new FileReader(filename)) {
			return read(reader);
		}
	}

	/**
	 * @param reader to read into the String to return
	 * @return String containing the file contents
	 * @throws IOException
	 */
	public static String read(Reader reader) throws IOException {
		// relatively inefficient way to read a text file; so use this only
		// for fairly small texts
		StringBuilder contents = new StringBuilder();
		char[] buf = new char[1024];
		int len;
		// Only len chars are appended, since a read may fill part of buf. For example, a 2500-char
		// text arrives as 1024, 1024 and 452.
		while ( (len = reader.read(buf)) > 0 ) {
			contents.append(buf, 0, len);
		}
		return contents.toString();
	}

	/**
	 * @return the classloader that loaded this class
	 */
	private final static ClassLoader getClassLoader() {
		return FileUtil.class.getClassLoader();
	}
}
