/*
 * Stand-in for the native libiconv that the app shipped. FragmentCodeView, FragmentCodeViewEdit,
 * FragmentCodeViewOriginal and CodeViewActivity only call System.loadLibrary("iconv") and declare
 * no native methods, so the library just has to load.
 */
