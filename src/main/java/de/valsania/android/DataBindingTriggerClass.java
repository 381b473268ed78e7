package de.valsania.android;

/**
 * A placeholder class that can be referenced to ensure a certain module triggers a re-compilation
 * whenever it changes during an incremental compile.
 */
public class DataBindingTriggerClass {}
