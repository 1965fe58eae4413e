// Stand-in for Diooto's net.moyokoo.diooto.config.DiootoConfig: the kinds of media it shows.
package net.moyokoo.diooto.config;

public class DiootoConfig {
    public static final int PHOTO = 1;
}
