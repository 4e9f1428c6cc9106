/* The library MainActivity loads with System.loadLibrary("native-lib"). No Java code declares a
 * native method, so it exports nothing; it only has to exist for the load to succeed. */
int native_lib_loaded(void) { return 1; }
