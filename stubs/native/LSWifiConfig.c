/*
 * Stand-in for the Calrovia Wi-Fi configuration SDK's native library libLSWifiConfig (not
 * available). Wifi_Pw_i5s_Activity and Wifi_Pw_s5_Activity call System.loadLibrary("LSWifiConfig")
 * in their static initialisers; no Java class declares a native method, so the library only has
 * to load and exports nothing. The Java stand-in com.calrovia.wificonfig.LSWifiConfig does the
 * work.
 *
 * Build: gcc -shared -fPIC -o libLSWifiConfig.so stubs/native/LSWifiConfig.c
 */
typedef int lswificonfig_empty_unit; /* keeps the translation unit non-empty (ISO C) */
