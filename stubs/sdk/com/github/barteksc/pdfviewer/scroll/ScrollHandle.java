package com.github.barteksc.pdfviewer.scroll;

/**
 * Stand-in for AndroidPdfViewer's ScrollHandle: the app passes none.
 */
public interface ScrollHandle {
}
