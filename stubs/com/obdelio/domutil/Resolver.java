// Stand-in for the maker's com.obdelio.domutil library, which cannot be had: only the members
// that this project calls. An XML catalog resolver that passes the work to javax.xml.catalog.
package com.obdelio.domutil;

import java.net.URI;

import javax.xml.catalog.Catalog;
import javax.xml.catalog.CatalogFeatures;
import javax.xml.catalog.CatalogManager;

public class Resolver
{
// Null when no catalog is given: then nothing is redirected.
private final Catalog catalog;

public
Resolver(URI... catalogs)
{
    catalog = (catalogs.length == 0) ? null :
        CatalogManager.catalog(CatalogFeatures.defaults(), catalogs);
}

// The URI that a catalog maps uri to, else uri itself.
public String
resolveURI(String uri)
{
    String match = (catalog == null) ? null : catalog.matchURI(uri);
    return (match != null) ? match : uri;
}

}
