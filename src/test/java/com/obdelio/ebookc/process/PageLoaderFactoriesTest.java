/*
 * Drives the PageLoaderFactories registry with test factories that record what they were given.
 * The tests cover lookup by extension, choosing a factory from a URL's extension, filtering of
 * "load.<name>." options, and which factory wins when registrations overlap by name or extension.
 */
package com.obdelio.ebookc.process;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class PageLoaderFactoriesTest
{
// Hands back the options it was given, inside the loader it creates.
private static final class TestFactory
    implements PageLoaderFactory
{
private final String name;
private final String extension;

TestFactory(String name, String extension)
{
    this.name = name;
    this.extension = extension;
}

public String
getName()
{
    return name;
}

public String[]
getExtensions()
{
    return new String[] { extension };
}

public PageLoader
createLoader(String[] options)
{
    return new TestLoader(this, options);
}

}

/**
 * Keeps the factory that created it and the options it received, so the tests can inspect both;
 * load is never called.
 */
private static final class TestLoader
    implements PageLoader
{
final TestFactory factory;
final String[] options;

TestLoader(TestFactory factory, String[] options)
{
    this.factory = factory;
    this.options = options;
}

public Document
load(URL url)
{
    return null;
}

}

@Test
void
createsLoaderWithItsOwnOptions()
    throws Exception
{
    TestFactory factory = new TestFactory("Test", "TST");
    PageLoaderFactories.register(factory);
    // The extension was registered as "TST" and is found as "tst".
    assertSame(factory, PageLoaderFactories.get("tst"));

    TestLoader loader = (TestLoader) PageLoaderFactories.createLoader(
        new URL("file:/book/page.Tst"),
        new String[] { "load.test.Foo", "1", "other", "2", "LOAD.TEST.bar", "3" });
    assertSame(factory, loader.factory);
    // Keys are matched against the "load.test." prefix without regard to case and then stripped of
    // it: "load.test.Foo" gives "Foo" and "LOAD.TEST.bar" gives "bar", while "other" and its value
    // are dropped.
    assertArrayEquals(new String[] { "Foo", "1", "bar", "3" }, loader.options);

    assertNull(PageLoaderFactories.createLoader(new URL("file:/book/page.unknown"), null));
    // The dot in the directory name is not taken as an extension, so no factory matches.
    assertNull(PageLoaderFactories.createLoader(new URL("file:/book.d/page"), null));
}

@Test
void
optionsArePassedOnOnlyWhenTheyMatch()
    throws Exception
{
    PageLoaderFactories.register(new TestFactory("Opt", "opt"));
    URL url = new URL("file:/page.opt");

    // A null option array stays null, while a non-null one with no matching keys becomes empty.
    assertNull(((TestLoader) PageLoaderFactories.createLoader(url, null)).options);
    assertArrayEquals(new String[0],
        ((TestLoader) PageLoaderFactories.createLoader(url, new String[] { "a", "b" })).options);
    assertArrayEquals(new String[] { "x", "1" },
        ((TestLoader) PageLoaderFactories.createLoader(
            url, new String[] { "load.opt.x", "1" })).options);
}

@Test
void
laterFactoryWinsAndSameNameReplaces()
{
    TestFactory first = new TestFactory("Twin", "tw1");
    TestFactory second = new TestFactory("Twin", "tw2");
    TestFactory other = new TestFactory("Other", "tw2");
    PageLoaderFactories.register(first);
    PageLoaderFactories.register(other);
    PageLoaderFactories.register(second);

    // second replaced first because both are named "Twin", and that removed the tw1 mapping; tw2
    // goes to second, the later of the two factories that claim it.
    assertNull(PageLoaderFactories.get("tw1"));
    assertSame(second, PageLoaderFactories.get("tw2"));

    PageLoaderFactories.register(other);
    assertSame(other, PageLoaderFactories.get("TW2"));
}

}
