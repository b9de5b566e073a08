/*
 * Stand-in for the MSA OAID SDK's native library libmsaoaidsec, which no registry serves.
 * BaseApplication loads it (System.loadLibrary("msaoaidsec")) once the privacy agreement is
 * accepted; the OAID calls themselves go to the Java stand-ins in stubs/java/com/bun, so the
 * library only has to load on this machine. It holds nothing.
 */
