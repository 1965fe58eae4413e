package com.obmerel.wootap.utils.nfc;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The URI identifier codes of the NFC Forum URI record type: payload byte 0 of a URI record
 * stands for the prefix it maps to. Iteration follows the codes, so "http://www." comes before
 * "http://".
 */
public final class UriPrefix {

    public static final Map<Byte, String> URI_PREFIX_MAP;

    static {
        String[] prefixes = {
                "", "http://www.", "https://www.", "http://", "https://", "tel:", "mailto:",
                "ftp://anonymous:anonymous@", "ftp://ftp.", "ftps://", "sftp://", "smb://",
                "nfs://", "ftp://", "dav://", "news:", "telnet://", "imap:", "rtsp://", "urn:",
                "pop:", "sip:", "sips:", "tftp:", "btspp://", "btl2cap://", "btgoep://",
                "tcpobex://", "irdaobex://", "file://", "urn:epc:id:", "urn:epc:tag:",
                "urn:epc:pat:", "urn:epc:raw:", "urn:epc:", "urn:nfc:"
        };
        Map<Byte, String> map = new LinkedHashMap<>();
        for (int code = 0; code < prefixes.length; code++) {
            map.put((byte) code, prefixes[code]);
        }
        URI_PREFIX_MAP = Collections.unmodifiableMap(map);
    }

    private UriPrefix() {
    }
}
