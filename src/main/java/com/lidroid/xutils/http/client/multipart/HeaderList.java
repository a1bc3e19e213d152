/*
 * Keeps headers of type b in insertion order together with an index from lower-cased key to every
 * header added under that key. add writes to both structures. getByName reads only the index and
 * returns the earliest header for a key. Iteration walks the ordered list without allowing
 * removal.
 */
package com.lidroid.xutils.http.client.multipart;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class HeaderList implements Iterable<b> {

    private final List<b> headers;
    private final Map<String, List<b>> headersByName;

    public HeaderList() {
        headers = new LinkedList<b>();
        headersByName = new HashMap<String, List<b>>();
    }

    public b getByName(final String androidStr) {
        if (androidStr == null) {
            return null;
        }
        // Lower-casing with a fixed Locale.US matches the key form used by add, so lookups ignore
        // case and do not depend on the device's default locale.
        final String name = androidStr.toLowerCase(Locale.US);
        final List<b> hlist = headersByName.get(name);
        if (hlist == null || hlist.isEmpty()) {
            return null;
        }
        return hlist.get(0);
    }

    public void add(final b header) {
        if (header == null) {
            return;
        }
        // The key is built the same way as in getByName; a duplicate key is appended to the
        // existing list, not replaced.
        final String key = header.a().toLowerCase(Locale.US);
        List<b> headerList = headersByName.get(key);
        if (headerList == null) {
            headerList = new LinkedList<b>();
            headersByName.put(key, headerList);
        }
        headerList.add(header);
        headers.add(header);
    }

    @Override
    public Iterator<b> iterator() {
        // The wrapper blocks remove through the iterator, but it is a view: an add during
        // iteration makes the LinkedList iterator throw ConcurrentModificationException.
        return Collections.unmodifiableList(headers).iterator();
    }

    @Override
    public String toString() {
        return headers.toString();
    }

}
