package com.obdelio.ebookc.process;

public interface PageLoaderFactory
{
/**
 * Lower-cased to build the "load.<name>." option prefix. Registering a second factory under the
 * same name replaces the first.
 */
String getName();

// Filename extensions handled by this factory, e.g., "md".
String[] getExtensions();

/**
 * @param options Pairs of elements, each consisting of an
 * option name (w/o leading dashes) and its value. This 
 * method must ignore options that it does not recognize.
 */
PageLoader createLoader(String[] options)
    throws Exception;

}
