package com.vallavia.dummy.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * File helpers. None of them throws: a failed read gives null, a failed write or delete false.
 */
public class FilUtils {

    /**
     * Deletes the file or the folder with all it holds.
     */
    public static boolean deleteDirectory(String path) {
        return deleteFile(new File(path));
    }

    private static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /**
     * Deletes everything under the folder but the files whose paths are listed, and the folders
     * that lead to them.
     */
    public static void deleteFolderExcept(String path, List<String> keepPaths) {
        File[] children = new File(path).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String childPath = child.getAbsolutePath();
            boolean keep = false;
            for (String keepPath : keepPaths) {
                String kept = new File(keepPath).getAbsolutePath();
                if (kept.equals(childPath) || kept.startsWith(childPath + File.separator)) {
                    keep = true;
                    break;
                }
            }
            if (!keep) {
                deleteFile(child);
            } else if (child.isDirectory()) {
                deleteFolderExcept(childPath, keepPaths);
            }
        }
    }

    /**
     * The file's lines joined by the separator, or null when it can't be read.
     */
    public static String readFileByLines(String path, String separator) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The file's content as it is, or null when it can't be read.
     */
    public static String readFileByLinesOriginally(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            byte[] data = new byte[(int) new File(path).length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces the file's content with the text, making its folder when needed.
     */
    public static boolean writeString(String path, String text) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(text);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
