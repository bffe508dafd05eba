// Stand-in for the Mojito image viewer (not served by Maven Central): image loader type.
package net.mikaelzero.mojito.loader;

public interface ImageLoader {}
