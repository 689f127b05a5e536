// Stand-in for Stetho's DumperPluginsProvider (debug tool).
package com.facebook.stetho;

public interface DumperPluginsProvider {
}
