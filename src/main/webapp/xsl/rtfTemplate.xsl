<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
<xsl:output method="xml" encoding="UTF-8"/>

<!-- RTF_TEMPLATE: the exported fields as "name : value" lines, each exported list as a table -->
<xsl:template match="/">
  <xsl:apply-templates select="ROOT/ROOTCONTENT"/>
</xsl:template>

<xsl:template match="ROOTCONTENT">
<fo:root font-family="Helvetica" font-size="10pt">
  <fo:layout-master-set>
    <fo:simple-page-master master-name="A4" page-height="29.7cm" page-width="21cm" margin="1cm">
      <fo:region-body/>
    </fo:simple-page-master>
  </fo:layout-master-set>
  <fo:page-sequence master-reference="A4">
    <fo:flow flow-name="xsl-region-body">
      <fo:block font-size="8pt" text-align="end"><xsl:value-of select="_SYSDATE_"/></fo:block>
      <xsl:for-each select="*[not(*) and not(starts-with(name(), '_'))]">
        <fo:block><xsl:value-of select="name()"/> : <xsl:value-of select="."/></fo:block>
      </xsl:for-each>
      <xsl:for-each select="*[row]">
        <xsl:variable name="cols" select="row[1]/*[not(starts-with(name(), '__'))]"/>
        <fo:block font-weight="bold" space-before="0.5cm"><xsl:value-of select="name()"/></fo:block>
        <fo:table table-layout="fixed">
          <xsl:for-each select="$cols">
            <fo:table-column column-width="{format-number(190 div count($cols), '0.0')}mm"/>
          </xsl:for-each>
          <fo:table-header>
            <fo:table-row font-weight="bold">
              <xsl:for-each select="$cols">
                <fo:table-cell border-style="solid" border-width="0.5pt" padding="2pt"><fo:block><xsl:value-of select="name()"/></fo:block></fo:table-cell>
              </xsl:for-each>
            </fo:table-row>
          </fo:table-header>
          <fo:table-body>
            <xsl:for-each select="row">
              <fo:table-row>
                <xsl:for-each select="*[not(starts-with(name(), '__'))]">
                  <fo:table-cell border-style="solid" border-width="0.5pt" padding="2pt"><fo:block><xsl:value-of select="."/></fo:block></fo:table-cell>
                </xsl:for-each>
              </fo:table-row>
            </xsl:for-each>
          </fo:table-body>
        </fo:table>
      </xsl:for-each>
    </fo:flow>
  </fo:page-sequence>
</fo:root>
</xsl:template>

</xsl:stylesheet>
