/*
 * Volley request that writes a multipart/form-data body by hand. addParams and addFile collect
 * text fields and files. getBody then writes every text part in insertion order, every file part
 * in the order added, and the closing delimiter, all separated by the per-instance boundary that
 * getBodyContentType also reports.
 */
package com.prinerix.studycar.service;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * multipart/form-data 上传请求：普通字段用 addParams，文件用 addFile
 */
public class StandardMultiplyUploadRequest extends StringRequest {

    private static final String CHARSET = "UTF-8";
    private static final String LINE_END = "\r\n";

    /**
     * Fixed at construction so the header and body agree; it must not occur inside any value or
     * file bytes, or the parts would split there.
     */
    private final String boundary = "----StudyCarBoundary" + System.currentTimeMillis();
    /**
     * Keeps insertion order; a repeated key replaces its value in place.
     */
    private Map<String, String> mParams = new LinkedHashMap<String, String>();
    /**
     * A list, so several files may share one key.
     */
    private List<UploadFile> mFiles = new ArrayList<UploadFile>();

    public StandardMultiplyUploadRequest(int method, String url, Response.Listener<String> listener,
                                         Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public void addParams(String key, String value) {
        mParams.put(key, value);
    }

    public void addFile(String key, String fileName, byte[] data) {
        mFiles.add(new UploadFile(key, fileName, data));
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                // E.g. field a=1 gives: --boundary, CRLF, Content-Disposition: form-data;
                // name="a", CRLF, CRLF, 1, CRLF.
                String part = "--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                        + LINE_END
                        + entry.getValue() + LINE_END;
                bos.write(part.getBytes(CHARSET));
            }
            for (UploadFile file : mFiles) {
                String head = "--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + file.key + "\"; filename=\""
                        + file.fileName + "\"" + LINE_END
                        + "Content-Type: application/octet-stream" + LINE_END
                        + LINE_END;
                bos.write(head.getBytes(CHARSET));
                // File bytes go in raw; the CRLF after them ends the part before the next
                // delimiter.
                bos.write(file.data);
                bos.write(LINE_END.getBytes(CHARSET));
            }
            // The delimiter with a trailing -- ends the body; with nothing added, the body is only
            // this line.
            bos.write(("--" + boundary + "--" + LINE_END).getBytes(CHARSET));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    /**
     * 一个待上传的文件
     */
    private static class UploadFile {
        String key;
        String fileName;
        byte[] data;

        UploadFile(String key, String fileName, byte[] data) {
            this.key = key;
            this.fileName = fileName;
            this.data = data;
        }
    }
}
