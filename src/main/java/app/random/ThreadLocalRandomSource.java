package app.random;

import checks.NullChecks;

import j$.util.concurrent.ThreadLocalRandom;

import java.util.Random;

import platform.RandomAdapter;

public final class ThreadLocalRandomSource extends RandomAdapter {

    @Override
    public final Random getRandom() {
        // Fetched on each call because ThreadLocalRandom belongs to the calling thread and should
        // not be shared.
        ThreadLocalRandom random = ThreadLocalRandom.current();
        NullChecks.checkNotNullValue(random, "ThreadLocalRandom.current()");
        return random;
    }
}
