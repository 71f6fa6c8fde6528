/*
 * Describes one fixed version whose fields are constants, with CURRENT as a shared instance.
 * Equality, hashing and ordering use only build, while the text form uses the other three numbers.
 */
package core;

import kotlin.jvm.internal.Intrinsics;

public final class SemanticVersion implements Comparable<SemanticVersion> {
    public final int major = 1;
    public final int minor = 6;
    public final int patch = 0;
    public final int build = 67072;

    public static final SemanticVersion CURRENT = new SemanticVersion();

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other instanceof SemanticVersion && build == ((SemanticVersion) other).build) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return build;
    }

    @Override
    public int compareTo(SemanticVersion other) {
        Intrinsics.checkNotNullParameter(other, "other");
        // The result is negative when this build is lower and zero when they are equal. Every
        // instance carries the same constant build, so comparisons here give zero.
        return (this.build - other.build);
    }

    @Override
    public String toString() {
        // Yields "1.6.0"; build is left out of the text.
        return major + "." + minor + "." + patch;
    }
}
