// Stand-in for Sony CSL's OpenECHO, which no registry serves: the node profile object.
package com.sonycsl.echo.processing.defaults;

public class DefaultNodeProfile {
}
