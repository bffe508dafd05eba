// Stand-in for the Mojito image viewer (not served by Maven Central): makes one instance per image page.
package net.mikaelzero.mojito.loader;

public interface InstanceLoader<T> {
    T providerInstance();
}
