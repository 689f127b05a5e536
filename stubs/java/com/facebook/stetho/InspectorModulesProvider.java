// Stand-in for Stetho's InspectorModulesProvider (debug tool).
package com.facebook.stetho;

public interface InspectorModulesProvider {
}
