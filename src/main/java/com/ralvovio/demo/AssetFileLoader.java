/*
 * A Glide data fetcher that opens a local content Uri as an AssetFileDescriptor through the
 * ContentResolver in read mode. Glide calls loadResource to open the descriptor and close when it
 * is done, and those hooks delegate to openDescriptor and closeDescriptor.
 */
package com.ralvovio.demo;

import com.bumptech.glide.load.data.LocalUriFetcher;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

public final class AssetFileLoader extends LocalUriFetcher {

    public AssetFileLoader(ContentResolver resolver, Uri uri) {
        super(resolver, uri);
    }

    protected AssetFileDescriptor openDescriptor(Uri uri, ContentResolver resolver) throws FileNotFoundException {
        AssetFileDescriptor afd = resolver.openAssetFileDescriptor(uri, "r");
        if (afd == null) {
            // openAssetFileDescriptor may return null, so that case becomes the
            // FileNotFoundException the signature declares.
            throw new FileNotFoundException("FileDescriptor is null for: " + uri);
        } else {
            return afd;
        }
    }

    protected void closeDescriptor(AssetFileDescriptor data) throws IOException {
        data.close();
    }

    @Override
    public Class<AssetFileDescriptor> getDataClass() {
        return AssetFileDescriptor.class;
    }

    @Override
    protected Object loadResource(Uri uri, ContentResolver resolver) throws FileNotFoundException {
        return openDescriptor(uri, resolver);
    }

    @Override
    protected void close(Object data) throws IOException {
        // The cast holds because loadResource only returns descriptors.
        closeDescriptor((AssetFileDescriptor) data);
    }
}
