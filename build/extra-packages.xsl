<?xml version="1.0" encoding="UTF-8"?>
<!-- Prints the distinct package names of all library manifests, ':'-separated, minus the app's own
     package: the value for aapt2 link's extra-packages (one R class per library package). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text" encoding="UTF-8"/>
  <xsl:param name="libs"/>
  <xsl:template match="/">
    <xsl:variable name="own" select="/manifest/@package"/>
    <xsl:for-each select="document($libs)/libs/manifest[not(@package = preceding-sibling::manifest/@package)][@package != $own]">
      <xsl:value-of select="@package"/>
      <xsl:if test="position() != last()">:</xsl:if>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
