/*
 * Copies a file or a whole directory tree recursively and maintains a backup folder. It checks
 * whether the backup folder's entry count is within the limit brojFoldera, and it deletes the
 * entry with the oldest modification time.
 */
package hr.taltalix.common;

import hr.taltalix.common.utilities.UtilitiesFile;

import java.io.File;
import java.io.IOException;

public class CreateFolderBackup {

  int brojFoldera = 0;
  int brojac = 0;

  public void copyFolder(File srcFolder, File destFolder) throws
      IOException {

    if (srcFolder.isDirectory()) {
      //provjera da li folder postoji
      if (!destFolder.exists()) {
        // Creates only the immediate parent and the folder itself, because mkdir does not create
        // deeper missing ancestors.
        destFolder.getParentFile().mkdir();
        destFolder.mkdir();
      }

      String[] oChildren = srcFolder.list();
      for (int i = 0; i < oChildren.length; i++) {

        copyFolder(new File(srcFolder, oChildren[i]),
                   new File(destFolder, oChildren[i]));
      }
    }
    else {
      if (destFolder.isDirectory()) { //provjera destinacije
        // The copy is skipped while brojac equals brojFoldera, which is the case for both fields'
        // initial value of 0.
        if (brojac != brojFoldera) { //ako je == preskoci do kraja
          UtilitiesFile.copyFile(srcFolder, new File(destFolder, srcFolder.getName()));
        }
      }
      else {
        UtilitiesFile.copyFile(srcFolder, destFolder);
      }
    }
  }

  public boolean countFolders(File destFolder) {
    if (destFolder.isDirectory()) {
      if (!destFolder.exists()) {
        return false;
      }
      else if (destFolder.list().length <= brojFoldera) {
        // Returns true when the entry count is at or below the limit, for example 3 entries with
        // brojFoldera set to 5.
        return true;
      }
      else {
        return false;
      }
    }
    else {
      return false;
    }
  }

  public int getBrojFoldera() {
    return brojFoldera;
  }

  public void setBrojFoldera(int brojFoldera) {
    this.brojFoldera = brojFoldera;
  }

  public void deleteOldestFolder(File inFolder) {
    if (inFolder.isDirectory()) {
      File[] childFiles = inFolder.listFiles();
      // The first entry seeds the search, so inFolder needs at least one entry.
      File toDelete = childFiles[0];
      for (File child : childFiles) {
        //dohvati direktorij kojem je vrijeme najmanje
        if (child.lastModified() < toDelete.lastModified()) {
          toDelete = child;
        }
      }
      File[] deleteFiles = toDelete.listFiles();
      if (deleteFiles != null) {
        for (File deleteChild : deleteFiles) {
          deleteChild.delete();
        }
      }
      // For a directory this succeeds only if every child was removed above, since File.delete
      // fails on a non-empty directory.
      toDelete.delete();
    }
  }
}
