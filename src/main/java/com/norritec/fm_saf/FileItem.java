/*
 * Snapshots a file's name, folder flag, child count and Uri when it is built. Size and date are
 * read from disk on each call.
 */
package com.norritec.fm_saf;

import android.net.Uri;

import java.io.File;
import java.text.DateFormat;

/**
 * A file or folder as the file manager lists it.
 */
public class FileItem {
    public String name;
    public boolean isDirectory;
    public int itemCount;
    public Uri uri;
    final File file;
    boolean checked;

    public FileItem(File file, String name) {
        this.file = file;
        this.name = name;
        this.isDirectory = file.isDirectory();
        this.uri = Uri.fromFile(file);
        // Children are counted once here; an unreadable folder or a plain file gives 0.
        String[] children = isDirectory ? file.list() : null;
        this.itemCount = children == null ? 0 : children.length;
    }

    public File getFile() {
        return file;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getSizeText() {
        long size = isDirectory ? 0 : file.length();
        // Units are binary: 1536 bytes shows as 1.5 KB, 1048576 bytes and more show in MB, and
        // folders always show 0 B.
        if (size < 1024) return size + " B";
        if (size < 1024 * 1024) return String.format("%.1f KB", size / 1024.0);
        return String.format("%.1f MB", size / (1024.0 * 1024.0));
    }

    public String getModifiedText() {
        return DateFormat.getDateTimeInstance().format(file.lastModified());
    }
}
