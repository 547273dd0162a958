<?xml version="1.0" encoding="UTF-8"?>
<!-- Minimal manifest merger: copies the app manifest and adds, from every library manifest
     (collected in the file named by $libs as <libs><manifest .../>...</libs>), the permissions and
     features not yet declared, and every child of the library's <application> whose android:name
     the app (or an earlier library) has not declared. -->
<xsl:stylesheet version="1.0"
    xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:android="http://schemas.android.com/apk/res/android">
  <xsl:output method="xml" indent="yes" encoding="UTF-8"/>
  <xsl:strip-space elements="*"/>
  <xsl:param name="libs"/>
  <xsl:variable name="L" select="document($libs)/libs/manifest"/>
  <xsl:variable name="app" select="/manifest"/>

  <xsl:template match="@*|node()">
    <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
  </xsl:template>

  <xsl:template match="/manifest/application">
    <xsl:for-each select="$L/*[self::uses-permission or self::uses-permission-sdk-23 or self::uses-feature]">
      <xsl:variable name="n" select="@android:name"/>
      <xsl:variable name="k" select="local-name()"/>
      <xsl:if test="not($app/*[local-name() = $k][@android:name = $n])
                    and not(preceding::*[local-name() = $k][@android:name = $n])">
        <xsl:copy-of select="."/>
      </xsl:if>
    </xsl:for-each>
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
      <xsl:for-each select="$L/application/*">
        <xsl:variable name="n" select="@android:name"/>
        <xsl:variable name="k" select="local-name()"/>
        <xsl:if test="not($app/application/*[local-name() = $k][@android:name = $n])
                      and not(preceding::application/*[local-name() = $k][@android:name = $n])">
          <xsl:copy-of select="."/>
        </xsl:if>
      </xsl:for-each>
    </xsl:copy>
  </xsl:template>
</xsl:stylesheet>
