/*
 * Groups the parts of a disk cache (its directory, file namer, backend, index and registry) into
 * one set of final references, and maps a URL to its cache file.
 */
package com.veltatra.client.ads.internals.storage;

import com.veltatra.client.ads.internals.storage.file.CacheBackend;
import com.veltatra.client.ads.internals.storage.file.FileNamer;
import com.veltatra.client.ads.internals.storage.index.Index;
import com.veltatra.client.ads.internals.storage.registry.Registry;

import java.io.File;

class DiskCacheLayout {

    public final File cacheDir;

    public final FileNamer nameGenerator;

    public final CacheBackend cacheBackend;

    public final Index index;

    public final Registry registry;

    DiskCacheLayout(File cacheDir, FileNamer nameGenerator, CacheBackend backend,
                    Index index, Registry registry) {
        this.cacheDir = cacheDir;
        this.nameGenerator = nameGenerator;
        this.cacheBackend = backend;
        this.index = index;
        this.registry = registry;
    }

    /**
     * The file sits directly in cacheDir under the name the namer produces for the URL; the file
     * need not exist.
     */
    File resolveFile(String url) {
        return new File(cacheDir, nameGenerator.generate(url));
    }
}
