// Stand-in for the Mojito image viewer (not served by Maven Central): image view factory type.
package net.mikaelzero.mojito.loader;

public interface ImageViewLoadFactory {}
