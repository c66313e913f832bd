package hr.taltalix.common.utilities;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;

/**
 * Pomocne metode za datoteke: kopiranje, provjera postojanja, rekurzivna pretraga i odabir mape.
 */
public final class UtilitiesFile {

    private UtilitiesFile() {
    }

    /**
     * Kopira sadrzaj datoteke src u datoteku dest (postojeca se prepisuje) i zadrzava vrijeme izmjene.
     */
    public static void copyFile(File src, File dest) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        dest.setLastModified(src.lastModified());
    }

    /**
     * True ako postoji datoteka tog imena u datotecnom sustavu ili kao resurs na classpathu.
     */
    public static boolean fileExists(String fileName) {
        if (fileName == null) {
            return false;
        }
        if (new File(fileName).exists()) {
            return true;
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = UtilitiesFile.class.getClassLoader();
        }
        return loader.getResource(fileName) != null;
    }

    /**
     * Sve datoteke ispod mape root (rekurzivno) cije ime odgovara regularnom izrazu.
     */
    public static List<File> getFilesRecursive(String root, String fileNameRegex) {
        List<File> result = new ArrayList<File>();
        collectFiles(new File(root), Pattern.compile(fileNameRegex), result);
        return result;
    }

    private static void collectFiles(File dir, Pattern pattern, List<File> result) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collectFiles(child, pattern, result);
            } else if (pattern.matcher(child.getName()).matches()) {
                result.add(child);
            }
        }
    }

    /**
     * Dijalog za odabir mape, otvoren u zadanoj mapi; vraca odabranu mapu ili null ako je odustano.
     */
    public static File showOpenDirectoryDialog(Component parent, String startDirectory) {
        JFileChooser chooser = new JFileChooser(startDirectory);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            return chooser.getSelectedFile();
        }
        return null;
    }
}
