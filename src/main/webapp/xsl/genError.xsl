<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
<xsl:output method="xml" encoding="UTF-8"/>

<!-- Error report (ErrorReport): title, subtitle, footer lines and the message -->
<xsl:template match="/">
<fo:root font-family="Helvetica" font-size="10pt">
  <fo:layout-master-set>
    <fo:simple-page-master master-name="A4" page-height="29.7cm" page-width="21cm" margin-top="1cm" margin-bottom="1cm" margin-left="1cm" margin-right="1cm">
      <fo:region-body margin-top="2.5cm" margin-bottom="1.5cm"/>
      <fo:region-before extent="2.5cm"/>
      <fo:region-after extent="1.5cm"/>
    </fo:simple-page-master>
  </fo:layout-master-set>
  <fo:page-sequence master-reference="A4">
    <fo:static-content flow-name="xsl-region-before">
      <fo:block font-size="14pt" font-weight="bold"><xsl:value-of select="/ROOT/ROOTLAYOUT/TITLE"/></fo:block>
      <fo:block font-size="12pt"><xsl:value-of select="/ROOT/ROOTLAYOUT/SUBTITLE"/></fo:block>
    </fo:static-content>
    <fo:static-content flow-name="xsl-region-after">
      <xsl:for-each select="/ROOT/ROOTLAYOUT/FOOTER/LINE">
        <fo:block font-size="8pt" text-align-last="justify"><xsl:value-of select="CONTENT_L"/><fo:leader leader-pattern="space"/><xsl:value-of select="CONTENT_R"/></fo:block>
      </xsl:for-each>
    </fo:static-content>
    <fo:flow flow-name="xsl-region-body">
      <fo:block color="#CC0000"><xsl:value-of select="/ROOT/ROOTCONTENT/MESSAGE"/></fo:block>
    </fo:flow>
  </fo:page-sequence>
</fo:root>
</xsl:template>

</xsl:stylesheet>
