package com.galteren.android.core.data.processor;

/**
 * One step of a database upgrade and the step after it; null ends the chain.
 */
public interface EcMigrationChain {

    void migrate();

    EcMigrationChain getNextChain();
}
