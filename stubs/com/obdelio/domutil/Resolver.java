// Stand-in for the maker's com.obdelio.domutil library, which cannot be had: only the members
// that this project calls. An XML catalog resolver that passes the work to javax.xml.catalog.
package com.obdelio.domutil;

import java.net.URI;

import javax.xml.catalog.CatalogFeatures;
import javax.xml.catalog.CatalogManager;
import javax.xml.catalog.CatalogResolver;
import javax.xml.transform.Source;

public class Resolver
{
// Null when no catalog is given: then nothing is redirected.
private final CatalogResolver resolver;

public
Resolver(URI... catalogs)
{
    // "continue": a URI that no catalog maps is handed back as it is.
    resolver = (catalogs.length == 0) ? null : CatalogManager.catalogResolver(
        CatalogFeatures.builder().with(CatalogFeatures.Feature.RESOLVE, "continue").build(),
        catalogs);
}

// The URI that a catalog maps uri to, else uri itself.
public String
resolveURI(String uri)
{
    Source source = (resolver == null) ? null : resolver.resolve(uri, null);
    return (source != null) ? source.getSystemId() : uri;
}

}
