/*
 * Declares an empty class with no fields or methods, so it carries no behaviour.
 */
package com.ralbenia.elcloud.rdp.rdp5.cliprdr;

public class ImageSelection {
}
