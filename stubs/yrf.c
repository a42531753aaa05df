/* Stand-in for the native library "yrf" that App loads at start: the real one is not part of this
   source; this empty library lets System.loadLibrary("yrf") succeed. */
