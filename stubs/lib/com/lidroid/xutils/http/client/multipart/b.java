/*
 * Stand-in for the obfuscated xUtils 2 multipart helper com.lidroid.xutils.http.client.multipart.b
 * (library not served by Maven Central): one header field of a multipart body; a() is its name,
 * which the present HeaderList indexes by.
 */
package com.lidroid.xutils.http.client.multipart;

class b {

    private final String name;
    private final String value;

    b(String name, String value) {
        this.name = name;
        this.value = value;
    }

    String a() {
        return name;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
