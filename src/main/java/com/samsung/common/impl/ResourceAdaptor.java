package com.samsung.common.impl;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.core.io.AbstractResource;
import org.springframework.core.io.Resource;

/**
 * Reads the wrapped resource and reports the given file name, so a multipart part carries the
 * original name instead of the stored one.
 */
public class ResourceAdaptor extends AbstractResource {

    private final Resource resource;
    private final String fileName;

    public ResourceAdaptor(Resource resource, String fileName) {
        this.resource = resource;
        this.fileName = fileName;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return resource.getInputStream();
    }

    @Override
    public String getFilename() {
        return fileName;
    }

    @Override
    public long contentLength() throws IOException {
        return resource.contentLength();
    }

    @Override
    public String getDescription() {
        return fileName + " (" + resource.getDescription() + ")";
    }
}
