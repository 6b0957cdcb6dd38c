/* Stand-in for xUtils' RequestParams (xUtils is not served by any registry): the body fields of a
 * request. Text fields are sent form-urlencoded; any File field makes the body multipart/form-data. */
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps name and value pairs in insertion order, duplicates included, and writes them as one body:
 * URL-encoded text pairs, or multipart parts with each file streamed from disk once any value is a
 * File. The boundary is a fixed constant, whereas the multipart entity in xUtils generates a
 * random one.
 */
public class RequestParams {

    private static final String BOUNDARY = "----xutils-stand-in-boundary-7d93b1f4";

    private final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    public void addBodyParameter(String name, String value) {
        names.add(name);
        values.add(value);
    }

    public void addBodyParameter(String name, File file) {
        names.add(name);
        values.add(file);
    }

    private boolean isMultipart() {
        for (Object value : values) {
            if (value instanceof File) {
                return true;
            }
        }
        return false;
    }

    public String getContentType() {
        if (isMultipart()) {
            return "multipart/form-data; boundary=" + BOUNDARY;
        }
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public void writeBody(OutputStream out) throws IOException {
        if (!isMultipart()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < names.size(); i++) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(names.get(i), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(values.get(i)), "UTF-8"));
            }
            out.write(sb.toString().getBytes("UTF-8"));
            return;
        }
        for (int i = 0; i < names.size(); i++) {
            Object value = values.get(i);
            StringBuilder head = new StringBuilder();
            head.append("--").append(BOUNDARY).append("\r\n");
            if (value instanceof File) {
                File file = (File) value;
                head.append("Content-Disposition: form-data; name=\"").append(names.get(i))
                        .append("\"; filename=\"").append(file.getName()).append("\"\r\n");
                head.append("Content-Type: application/octet-stream\r\n\r\n");
                out.write(head.toString().getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            } else {
                head.append("Content-Disposition: form-data; name=\"").append(names.get(i)).append("\"\r\n");
                head.append("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
                head.append(String.valueOf(value));
                out.write(head.toString().getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
    }
}
