// Stand-in for Stetho (a debug bridge to desktop tools): there is nothing to attach to here.
package com.facebook.stetho;

import android.content.Context;

public final class Stetho {
    /**
     * Does nothing, unlike the library, which starts the dumpapp and inspector servers the
     * initializer enables.
     */
    public static void initialize(Initializer initializer) {
    }

    public static InitializerBuilder newInitializerBuilder(Context context) {
        return new InitializerBuilder();
    }

    public static DumperPluginsProvider defaultDumperPluginsProvider(Context context) {
        return new DumperPluginsProvider() {
        };
    }

    public static InspectorModulesProvider defaultInspectorModulesProvider(Context context) {
        return new InspectorModulesProvider() {
        };
    }

    public static final class InitializerBuilder {
        public InitializerBuilder enableDumpapp(DumperPluginsProvider provider) {
            return this;
        }

        public InitializerBuilder enableWebKitInspector(InspectorModulesProvider provider) {
            return this;
        }

        public Initializer build() {
            return new Initializer();
        }
    }

    public static final class Initializer {
    }
}
