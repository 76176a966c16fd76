/*
 * Declares one boolean check that takes a file name; implementations supply the meaning.
 */
package com.gallador.mobile.pandumudikpreview.util;

public interface CheckFile {
    public boolean isExist(String fileName);
}
