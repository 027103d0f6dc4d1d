/*
 * Assembles a long HTML agreement template in a StringBuilder and writes it, GBK-encoded, to a
 * fixed file path. The class also holds a sample multi-CTE SQL string. Three recursive static
 * walkers (removeDebugger, replaceSubstring, processFile) descend a directory tree, skip dot-named
 * directories and edit only files ending in .java. Each walker reads a whole file as UTF-8 lines,
 * rebuilds it in a StringBuilder with "\n" line ends, and writes it back only when at least one
 * line was dropped or rewritten. The walkers and main share no state, and none of them calls
 * another.
 */
package delicacy.test;

import delicacy.common.BaseHelpUtils;
import delicacy.common.CommonUtils;
import delicacy.common.SQLProcessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Only static members: one constant string and four static methods, with no instance state, so the
 * class is never instantiated to be used.
 */
public class TestMain
{

    /**
     * Sample CTE query text. all_projects selects project ids under the named filters, and
     * all_settlement, plate_settlement, ying_shou and order_cost each aggregate one table per
     * project_id, limited to those ids. The final SELECT repeats the same filters and LEFT JOINs
     * every aggregate, using COALESCE(...,0) so a project with no rows reports 0. Each :name
     * placeholder appears in both WHERE clauses, so one binding fills both. ying_shou_percent is 0
     * when sheet_amount is 0 or null, otherwise ROUND(sum*100/sheet_amount,2); revenue 2500
     * against 10000 gives 25.00. The trailing 1 = 1 and 2 = 2 terms are always true.
     */
    private static final String withStatementSample = 
            "WITH all_projects AS (\n" + 
                    "  SELECT\n" + 
                    "    a.project_id\n" + 
                    "  FROM\n" + 
                    "    projects a \n" + 
                    "    LEFT JOIN contracts b ON a.contract_id = b.contract_id\n" + 
                    "    LEFT JOIN main_projects c ON b.info_code = c.info_code\n" + 
                    "  WHERE\n" + 
                    "    a.plate_id = :plate_id\n" + 
                    "    AND a.contract_code LIKE :order_code\n" + 
                    "    AND a.project_name LIKE :order_name\n" + 
                    "    AND b.contract_code LIKE :contract_code\n" + 
                    "    AND b.contract_name LIKE :contract_name\n" + 
                    "    AND c.project_code LIKE :project_code\n" + 
                    "    AND c.project_name LIKE :project_name\n" + 
                    "    AND a.department_manager_id = :department_manager_id\n" + 
                    "    AND a.project_manage_id = :project_manage_id\n" + 
                    ")\n" + 
                    ",\n" + 
                    "all_settlement AS (\n" + 
                    "  SELECT\n" + 
                    "    project_id,\n" + 
                    "    SUM(total_amount) AS sure_integral\n" + 
                    "  FROM\n" + 
                    "    project_settlements\n" + 
                    "  WHERE\n" + 
                    "    settlement_status = 2\n" + 
                    "    AND project_id IN (\n" + 
                    "      SELECT\n" + 
                    "        project_id\n" + 
                    "      FROM\n" + 
                    "        all_projects\n" + 
                    "    )\n" + 
                    "  GROUP BY\n" + 
                    "    project_id\n" + 
                    ")\n" + 
                    ",\n" + 
                    "plate_settlement AS (\n" + 
                    "  SELECT\n" + 
                    "    project_id,\n" + 
                    "    SUM(account_integral) AS plate_sure_integral\n" + 
                    "  FROM\n" + 
                    "    plate_project_account_records\n" + 
                    "  WHERE\n" + 
                    "    project_id IN (\n" + 
                    "      SELECT\n" + 
                    "        project_id\n" + 
                    "      FROM\n" + 
                    "        all_projects\n" + 
                    "    )\n" + 
                    "  GROUP BY\n" + 
                    "    project_id\n" + 
                    ")\n" + 
                    ",\n" + 
                    "ying_shou AS (\n" + 
                    "  SELECT\n" + 
                    "    a.project_id,\n" + 
                    "    CASE \n" + 
                    "      WHEN COALESCE(b.sheet_amount,0) = 0 THEN 0\n" + 
                    "      ELSE ROUND(COALESCE(SUM(a.current_revenue),0) * 100 / b.sheet_amount,2)\n" + 
                    "    END AS ying_shou_percent\n" + 
                    "  FROM\n" + 
                    "    revenue_statistical_records a \n" + 
                    "    LEFT JOIN projects b ON a.project_id = b.project_id\n" + 
                    "  WHERE\n" + 
                    "    a.project_id IN (\n" + 
                    "      SELECT\n" + 
                    "        project_id\n" + 
                    "      FROM\n" + 
                    "        all_projects\n" + 
                    "    )\n" + 
                    "  GROUP BY\n" + 
                    "    a.project_id,\n" + 
                    "    b.sheet_amount\n" + 
                    ")\n" + 
                    ",\n" + 
                    "order_cost AS (\n" + 
                    "  SELECT\n" + 
                    "    project_id,\n" + 
                    "    SUM(amount) AS cost_amount\n" + 
                    "  FROM\n" + 
                    "    project_cost\n" + 
                    "  WHERE\n" + 
                    "    project_id IN (\n" + 
                    "      SELECT\n" + 
                    "        project_id\n" + 
                    "      FROM\n" + 
                    "        all_projects\n" + 
                    "    )\n" + 
                    "  GROUP BY\n" + 
                    "    project_id\n" + 
                    ")\n" + 
                    "SELECT\n" + 
                    "  a.project_id,\n" + 
                    "  b.contract_code,\n" + 
                    "  b.contract_name,\n" + 
                    "  c.project_code,\n" + 
                    "  c.project_name,\n" + 
                    "  a.contract_code AS order_code,\n" + 
                    "  a.project_name AS order_name,\n" + 
                    "  a.business_type,\n" + 
                    "  a.project_type,\n" + 
                    "  a.plate_id,\n" + 
                    "  a.department_manager_id,\n" + 
                    "  a.project_manage_id,\n" + 
                    "  COALESCE(a.sheet_amount,0) AS sheet_amount,\n" + 
                    "  COALESCE(a.total_integral,0) AS total_integral,\n" + 
                    "  COALESCE(a.percentage,0) AS department_percentage,\n" + 
                    "  COALESCE(a.reserve_integral,0) AS reserve_integral,\n" + 
                    "  COALESCE(e.plate_sure_integral,0) AS plate_sure_integral,\n" + 
                    "  COALESCE(a.reserve_integral,0) - COALESCE(e.plate_sure_integral,0) AS plate_left_sure_integral,\n" + 
                    "  COALESCE(a.project_integral,0) AS project_integral,\n" + 
                    "  COALESCE(d.sure_integral,0) AS sure_integral,\n" + 
                    "  COALESCE(a.project_integral,0) - COALESCE(d.sure_integral,0) AS left_sure_integral,\n" + 
                    "  COALESCE(y.ying_shou_percent,0) AS ying_shou_percent,\n" + 
                    "  COALESCE(f.cost_amount,0) AS cost_amount\n" + 
                    "FROM\n" + 
                    "  projects a \n" + 
                    "  LEFT JOIN contracts b ON a.contract_id = b.contract_id\n" + 
                    "  LEFT JOIN main_projects c ON b.info_code = c.info_code\n" + 
                    "  LEFT JOIN all_settlement d ON a.project_id = d.project_id\n" + 
                    "  LEFT JOIN plate_settlement e ON a.project_id = e.project_id\n" + 
                    "  LEFT JOIN order_cost f ON a.project_id = f.project_id\n" + 
                    "  LEFT JOIN ying_shou y ON a.project_id = y.project_id\n" + 
                    "WHERE\n" + 
                    "  a.plate_id = :plate_id\n" + 
                    "  AND a.contract_code LIKE :order_code\n" + 
                    "  AND a.project_name LIKE :order_name\n" + 
                    "  AND b.contract_code LIKE :contract_code\n" + 
                    "  AND b.contract_name LIKE :contract_name\n" + 
                    "  AND c.project_code LIKE :project_code\n" + 
                    "  AND c.project_name LIKE :project_name\n" + 
                    "  AND a.department_manager_id = :department_manager_id\n" + 
                    "  AND a.project_manage_id = :project_manage_id\n" + 
                    "  AND 1 = 1\n" + 
                    "  AND 2 = 2\n" + 
                    "ORDER BY\n" + 
                    "  a.create_time DESC\n" + 
                    "";

    public static void main( String[] args )
    {
        // One try covers both building and writing. Any exception, such as an unwritable path or
        // an unknown charset name, skips the rest and is only printed, so main still returns
        // normally and the process exit status does not show the failure.
        try {
            // A single builder collects every fragment in order. Each append must keep the tags
            // balanced with the appends around it, because many opening tags and their closing
            // tags sit in different calls.
            StringBuilder sb = new StringBuilder();
            // The document starts at <head>. Its meta tag declares gb2312, while the file is later
            // written with the GBK charset. GBK is a superset of gb2312, so the declared charset
            // and the written bytes agree for any character that gb2312 covers.
            sb.append( "<head><meta http-equiv=Content-Type  content=\"text/html; charset=gb2312\" >" );
            // These ProgId, Generator and Originator meta tags carry the values an office document
            // saved as HTML would carry. Nothing in this class reads them. They only travel into
            // the output file.
            sb.append( "<meta name=ProgId  content=Word.Document >" );
            sb.append( "<meta name=Generator  content=\"Microsoft Word 14\" >" );
            sb.append( "<meta name=Originator  content=\"Microsoft Word 14\" >" );
            // The body style sets tab-interval and text-justify-trim. The StartFragment comment
            // opened on the next line pairs with the EndFragment comment in the final append, and
            // the two bracket everything between them.
            sb.append( "</head><body style=\"tab-interval:21pt;text-justify-trim:punctuation;\" >" );
            sb.append( "<!--StartFragment--><div class=\"Section0\"  style=\"layout-grid:15.6000pt;\" >" );
            sb.append( "<p class=MsoNormal  align=center  style=\"text-align:center;\" >" );
            // The centred title paragraph. Its span's style attribute is split over several
            // appends, so a change to the font or size must edit each piece and keep the closing
            // quote and ">" in the later call.
            sb.append( "<b style=\"mso-bidi-font-weight:normal\" ><span style=\"mso-spacerun:'yes';font-family:" );
            sb.append( "\u6977\u4f53;color:rgb(0,0,0);" );
            // Puts a CRLF inside the style attribute value, just after a ';'. HTML treats the line
            // break as whitespace inside the attribute, so the CSS still parses as one declaration
            // list while the output file gets shorter lines. Every later lone "\r\n" append works
            // the same way.
            sb.append( "\r\n" );
            sb.append( "mso-ansi-font-weight:bold;font-size:16.0000pt;mso-font-kerning:1.0000pt;\" >" );
            // The title text sits inside <font face>, in a bold span at 16pt. The following empty
            // <o:p></o:p> span closes the paragraph at 12pt without adding visible text.
            sb.append( "<font face=\"\u6977\u4f53\" >\u5408 \u4f5c \u534f \u8bae</font></span></b>" );
            sb.append( "<b style=\"mso-bidi-font-weight:normal\" ><span style=\"mso-spacerun:'yes';font-family:" );
            sb.append( "\u6977\u4f53;mso-ansi-font-weight:bold;" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" ><o:p></o:p></span></b></p>" );
            // A right-aligned 9pt bold line. line-height:125% of 9pt gives 11.25pt of line
            // spacing.
            sb.append( "<p class=MsoNormal  align=right  style=\"text-align:right;line-height:125%;\" >" );
            sb.append( "<b style=\"mso-bidi-font-weight:normal\" ><span style=\"mso-spacerun:'yes';font-family:" );
            sb.append( "\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "mso-ansi-font-weight:bold;font-size:9.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<font face=\"\u6977\u4f53\" >\u5408\u540c\u7b7e\u8ba2\u5730\uff1a\u4e0a\u6d77\u5e02\u6d66\u4e1c\u65b0\u533a</font></span></b>" );
            sb.append( "<b style=\"mso-bidi-font-weight:normal\" ><span style=\"mso-spacerun:'yes';font-family:" );
            sb.append( "\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "mso-ansi-font-weight:bold;font-size:9.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<o:p></o:p></span></b></p>" );
            // The first party line. The escaped label is followed by the literal token firstParty,
            // which is written out unchanged.
            sb.append( "<p class=MsoNormal  style=\"line-height:125%;\" >" );
            sb.append( "<b style=\"mso-bidi-font-weight:normal\" ><span style=\"mso-spacerun:'yes';font-family:" );
            sb.append( "\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "mso-ansi-font-weight:bold;font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<font face=\"\u6977\u4f53\" >\u7532\u65b9\uff1afirstParty</font></span></b>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;mso-bidi-font-family:\u5b8b\u4f53;"
                    + "\r\n" );
            // The &nbsp; gives this span a visible space. Plain spaces between inline elements
            // could collapse, but a non-breaking space is kept.
            sb.append( "line-height:125%;font-size:12.0000pt;mso-font-kerning:0.0000pt;\" >&nbsp;" );
            sb.append( "<font face=\"\u6977\u4f53\" ></font></span>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;mso-bidi-font-family:\u5b8b\u4f53;"
                    + "\r\n" );
            sb.append(
                    "line-height:125%;font-size:12.0000pt;mso-font-kerning:0.0000pt;\" ><o:p></o:p></span></p>" );
            sb.append( "<p class=MsoNormal  style=\"line-height:125%;\" >" );
            sb.append( "<b style=\"mso-bidi-font-weight:normal\" ><span style=\"mso-spacerun:'yes';font-family:" );
            sb.append( "\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "mso-ansi-font-weight:bold;font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            // An empty spacer paragraph. <o:p>&nbsp;</o:p> keeps the blank line at full height,
            // because an empty paragraph would collapse to nothing in HTML rendering.
            sb.append( "<o:p>&nbsp;</o:p></span></b></p>" );
            sb.append( "<p class=MsoNormal  style=\"line-height:125%;\" >" );
            sb.append( "<b style=\"mso-bidi-font-weight:normal\" ><span style=\"mso-spacerun:'yes';font-family:" );
            sb.append( "\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);mso-ansi-font-weight:bold;font-size:12.0000pt;" );
            sb.append( "\r\n" );
            // The second party line, with the literal token secondParty. A trailing &nbsp; span
            // follows, then an empty <o:p></o:p> span closes the paragraph.
            sb.append( "mso-font-kerning:1.0000pt;\" ><font face=\"\u6977\u4f53\" >\u4e59\u65b9\uff1asecondParty</font> </span></b>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;mso-bidi-font-family:\u5b8b\u4f53;"
                    + "\r\n" );
            sb.append( "line-height:125%;font-size:12.0000pt;mso-font-kerning:0.0000pt;\" >&nbsp;</span>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<o:p></o:p></span></p>" );
            // A bold paragraph holding only two &nbsp; characters with a 24pt first-line indent.
            // It renders as a short blank line, not as text.
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;line-height:125%;\" >" );
            sb.append( "<b style=\"mso-bidi-font-weight:normal\" ><span style=\"mso-spacerun:'yes';font-family:" );
            sb.append( "\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);mso-ansi-font-weight:bold;font-size:12.0000pt;" );
            sb.append( "\r\n" );
            sb.append( "mso-font-kerning:1.0000pt;\" >&nbsp;&nbsp;</span></b>" );
            sb.append( "<b style=\"mso-bidi-font-weight:normal\" ><span style=\"mso-spacerun:'yes';font-family:" );
            sb.append( "\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);mso-ansi-font-weight:bold;font-size:12.0000pt;" );
            sb.append( "\r\n" );
            sb.append( "mso-font-kerning:1.0000pt;\" ><o:p></o:p></span></b></p>" );
            // text-indent:24pt agrees with mso-char-indent-count:2 at font-size 12pt: 2 characters
            // × 12pt = 24pt. Changing the font size without the indent would break that
            // two-character alignment.
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;mso-char-indent-count:2.0000;line-height:125%;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<font face=\"\u6977\u4f53\" >\u6839\u636e\u300a\u4e2d\u534e\u4eba\u6c11\u5171\u548c\u56fd\u6c11\u6cd5\u5178\u300b"
                    + "\u53ca\u76f8\u5173\u6cd5\u5f8b\u6cd5\u89c4\uff0c\u7532\u3001\u4e59\u53cc\u65b9\u672c\u7740\u8bda"
                    + "\u5b9e\u5b88\u4fe1\u3001\u5e73\u7b49\u4e92\u5229\u7684\u539f\u5219\uff0c\u5c31\u76f8\u5173\u9879"
                    + "\u76ee\u7684\u4e8b\u5b9c\u534f\u5546\u4e00\u81f4\uff0c\u8fbe\u6210\u4ee5\u4e0b\u534f\u8bae\uff1a</font></span>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<o:p></o:p></span></p>" );
            sb.append( "<p class=MsoNormal  style=\"line-height:125%;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<o:p>&nbsp;</o:p></span></p>" );
            // The first numbered bold heading, indented 24.1pt rather than the 24pt of body
            // paragraphs. Its text starts with the ASCII digit 1, followed by escaped characters.
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.1000pt;mso-char-indent-count:2.0000;line-height:125%;\" >" );
            sb.append( "<b style=\"mso-bidi-font-weight:normal\" ><span style=\"mso-spacerun:'yes';font-family:" );
            sb.append( "\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);mso-ansi-font-weight:bold;font-size:12.0000pt;" );
            sb.append( "\r\n" );
            sb.append( "mso-font-kerning:1.0000pt;\" ><font face=\"\u6977\u4f53\" >1\u3001\u5177\u4f53\u5185\u5bb9\u548c\u4ef7"
                    + "\u683c\u5982\u4e0b\uff1a</font></span></b>" );
            sb.append( "<b style=\"mso-bidi-font-weight:normal\" ><span style=\"mso-spacerun:'yes';font-family:" );
            sb.append( "\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);mso-ansi-font-weight:bold;font-size:12.0000pt;" );
            sb.append( "\r\n" );
            sb.append( "mso-font-kerning:1.0000pt;\" ><o:p></o:p></span></b></p>" );
            // Opens the price table. border-collapse merges adjacent cell borders, and the
            // mso-border-*-alt and mso-border-insideh/insidev values give 0.5pt lines for the
            // outer edges and inside grid. mso-padding-alt matches the 5.4pt side padding that
            // each cell also sets.
            sb.append( "<table class=MsoNormalTable  border=1  cellspacing=0  style=\"border-collapse:collapse;border:none;mso-border-left-alt:0.5000pt solid windowtext;" );
            sb.append( "\r\n" );
            sb.append( "mso-border-top-alt:0.5000pt solid windowtext;mso-border-right-alt:0.5000pt solid windowtext;mso-border-bottom-alt:0.5000pt solid windowtext;" );
            sb.append( "\r\n" );
            sb.append( "mso-border-insideh:0.5000pt solid windowtext;mso-border-insidev:0.5000pt solid windowtext;mso-padding-alt:0.0000pt 5.4000pt 0.0000pt 5.4000pt ;\" >" );
            // The first header cell: width attribute 174 and style width 131.05pt. Each cell
            // repeats all four border declarations inline, with 1pt borders and 0.5pt alt borders,
            // because no stylesheet supplies them.
            sb.append( "<tr><td width=174  valign=top  style=\"width:131.0500pt;padding:0.0000pt 5.4000pt 0.0000pt 5.4000pt ;border-left:1.0000pt solid windowtext;" );
            sb.append( "\r\n" );
            sb.append( "mso-border-left-alt:0.5000pt solid windowtext;border-right:1.0000pt solid windowtext;mso-border-right-alt:0.5000pt solid windowtext;" );
            sb.append( "\r\n" );
            sb.append( "border-top:1.0000pt solid windowtext;mso-border-top-alt:0.5000pt solid windowtext;border-bottom:1.0000pt solid windowtext;" );
            sb.append( "\r\n" );
            sb.append( "mso-border-bottom-alt:0.5000pt solid windowtext;\" >" );
            sb.append( "<p class=MsoNormal  align=center  style=\"text-align:center;line-height:125%;\" >" );
            sb.append( "<span style=\"font-family:\u6977\u4f53;line-height:125%;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<font face=\"\u6977\u4f53\" >\u8ba2\u5355\u7f16\u53f7\u53ca\u540d\u79f0</font></span>" );
            sb.append( "<b style=\"mso-bidi-font-weight:normal\" ><span style=\"font-family:\u6977\u4f53;line-height:125%;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "mso-ansi-font-weight:bold;font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            // Ends the first header cell. The bold empty <o:p></o:p> span keeps the paragraph's
            // style for an empty trailing run. It adds no text.
            sb.append( "<o:p></o:p></span></b></p></td>" );
            // The second header cell repeats the first cell's width (174, 131.05pt) and borders.
            // Only the escaped label text differs.
            sb.append( "<td width=174  valign=top  style=\"width:131.0500pt;padding:0.0000pt 5.4000pt 0.0000pt 5.4000pt ;border-left:1.0000pt solid windowtext;" );
            sb.append( "\r\n" );
            sb.append( "mso-border-left-alt:0.5000pt solid windowtext;border-right:1.0000pt solid windowtext;mso-border-right-alt:0.5000pt solid windowtext;" );
            sb.append( "\r\n" );
            sb.append( "border-top:1.0000pt solid windowtext;mso-border-top-alt:0.5000pt solid windowtext;border-bottom:1.0000pt solid windowtext;" );
            sb.append( "\r\n" );
            sb.append( "mso-border-bottom-alt:0.5000pt solid windowtext;\" >" );
            sb.append( "<p class=MsoNormal  align=center  style=\"text-align:center;line-height:125%;\" >" );
            sb.append( "<span style=\"font-family:\u6977\u4f53;line-height:125%;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" ><font face=\"\u6977\u4f53\" >\u5236\u4f5c\u5468\u671f</font></span>" );
            sb.append( "<b style=\"mso-bidi-font-weight:normal\" ><span style=\"font-family:\u6977\u4f53;line-height:125%;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "mso-ansi-font-weight:bold;font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<o:p></o:p></span></b></p></td>" );
            // The third header cell is 131.10pt wide, 0.05pt wider than the first two. The totals
            // rows below depend on these three widths adding up exactly.
            sb.append( "<td width=174  valign=top  style=\"width:131.1000pt;padding:0.0000pt 5.4000pt 0.0000pt 5.4000pt ;border-left:1.0000pt solid windowtext;" );
            sb.append( "\r\n" );
            sb.append( "mso-border-left-alt:0.5000pt solid windowtext;border-right:1.0000pt solid windowtext;mso-border-right-alt:0.5000pt solid windowtext;" );
            sb.append( "\r\n" );
            sb.append( "border-top:1.0000pt solid windowtext;mso-border-top-alt:0.5000pt solid windowtext;border-bottom:1.0000pt solid windowtext;" );
            sb.append( "\r\n" );
            sb.append( "mso-border-bottom-alt:0.5000pt solid windowtext;\" >" );
            sb.append( "<p class=MsoNormal  align=center  style=\"text-align:center;line-height:125%;\" >" );
            sb.append( "<span style=\"font-family:\u6977\u4f53;line-height:125%;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" ><font face=\"\u6977\u4f53\" >\u5185\u5bb9</font></span>" );
            sb.append( "<b style=\"mso-bidi-font-weight:normal\" ><span style=\"font-family:\u6977\u4f53;line-height:125%;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "mso-ansi-font-weight:bold;font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<o:p></o:p></span></b></p></td>" );
            // The fourth, price column is narrower: width attribute 170 and 127.8pt. The totals
            // rows reuse exactly these values for their amount cells.
            sb.append( "<td width=170  valign=top  style=\"width:127.8000pt;padding:0.0000pt 5.4000pt 0.0000pt 5.4000pt ;border-left:1.0000pt solid windowtext;" );
            sb.append( "\r\n" );
            sb.append( "mso-border-left-alt:0.5000pt solid windowtext;border-right:1.0000pt solid windowtext;mso-border-right-alt:0.5000pt solid windowtext;" );
            sb.append( "\r\n" );
            sb.append( "border-top:1.0000pt solid windowtext;mso-border-top-alt:0.5000pt solid windowtext;border-bottom:1.0000pt solid windowtext;" );
            sb.append( "\r\n" );
            sb.append( "mso-border-bottom-alt:0.5000pt solid windowtext;\" >" );
            sb.append( "<p class=MsoNormal  align=center  style=\"text-align:center;line-height:125%;\" >" );
            sb.append( "<span style=\"font-family:\u6977\u4f53;line-height:125%;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<font face=\"\u6977\u4f53\" >\u4ef7\u683c\uff08\u542b\u7a0e\uff0c\u5143\uff09</font></span>" );
            sb.append( "<span style=\"font-family:\u6977\u4f53;line-height:125%;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" ><o:p></o:p></span></p>" );
            // The literal token strReplace sits between the header row's </tr> and the next <tr>.
            // Because it lies outside any cell, it stays in the markup exactly as typed. The
            // totals cell spans 3 columns at 393.2pt, which is 131.05 + 131.05 + 131.10, so it
            // lines up with the first three header columns.
            sb.append( "</td></tr>strReplace<tr><td width=524  valign=center  colspan=3  style=\"width:393.2000pt;padding:0.0000pt 5.4000pt 0.0000pt 5.4000pt ;border-left:1.0000pt solid windowtext;" );
            sb.append( "\r\n" );
            sb.append( "mso-border-left-alt:0.5000pt solid windowtext;border-right:1.0000pt solid windowtext;mso-border-right-alt:0.5000pt solid windowtext;" );
            sb.append( "\r\n" );
            // border-top:none on rows after the header. With border-collapse, the header's 1pt
            // bottom border already draws the line between them, so the row does not add a second
            // top edge.
            sb.append( "border-top:none;mso-border-top-alt:0.5000pt solid windowtext;border-bottom:1.0000pt solid windowtext;" );
            sb.append( "\r\n" );
            sb.append( "mso-border-bottom-alt:0.5000pt solid windowtext;\" >" );
            sb.append( "<p class=MsoNormal  align=center  style=\"text-align:center;\" >" );
            sb.append( "<span style=\"font-family:\u6977\u4f53;line-height:125%;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<font face=\"\u6977\u4f53\" >\u8d39\u7528\u5408\u8ba1</font></span>" );
            sb.append( "<span style=\"font-family:\u6977\u4f53;line-height:125%;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" ><o:p></o:p></span></p></td>" );
            sb.append( "<td width=170  valign=top  style=\"width:127.8000pt;padding:0.0000pt 5.4000pt 0.0000pt 5.4000pt ;border-left:1.0000pt solid windowtext;" );
            sb.append( "\r\n" );
            sb.append( "mso-border-left-alt:0.5000pt solid windowtext;border-right:1.0000pt solid windowtext;mso-border-right-alt:0.5000pt solid windowtext;" );
            sb.append( "\r\n" );
            sb.append( "border-top:none;mso-border-top-alt:0.5000pt solid windowtext;border-bottom:1.0000pt solid windowtext;" );
            sb.append( "\r\n" );
            sb.append( "mso-border-bottom-alt:0.5000pt solid windowtext;\" >" );
            sb.append( "<p class=MsoNormal  style=\"line-height:125%;\" >" );
            sb.append( "<b style=\"mso-bidi-font-weight:normal\" ><span style=\"font-family:\u6977\u4f53;line-height:125%;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "mso-ansi-font-weight:bold;font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            // The literal token totalAmount fills the first totals row's amount cell. The same
            // literal closes that row and opens the second totals row, so the </tr><tr> boundary
            // lives inside one string.
            sb.append( "<o:p>totalAmount</o:p></span></b></p></td></tr><tr><td width=524  valign=center  colspan=3  style=\"width:393.2000pt;padding:0.0000pt 5.4000pt 0.0000pt 5.4000pt ;border-left:1.0000pt solid windowtext;" );
            sb.append( "\r\n" );
            sb.append( "mso-border-left-alt:0.5000pt solid windowtext;border-right:1.0000pt solid windowtext;mso-border-right-alt:0.5000pt solid windowtext;" );
            sb.append( "\r\n" );
            sb.append( "border-top:none;mso-border-top-alt:0.5000pt solid windowtext;border-bottom:1.0000pt solid windowtext;" );
            sb.append( "\r\n" );
            sb.append( "mso-border-bottom-alt:0.5000pt solid windowtext;\" >" );
            sb.append( "<p class=MsoNormal  align=center  style=\"text-align:center;\" >" );
            sb.append( "<span style=\"font-family:\u6977\u4f53;line-height:125%;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<font face=\"\u6977\u4f53\" >\u4f18\u60e0\u540e\u603b\u8ba1</font></span>" );
            sb.append( "<span style=\"font-family:\u6977\u4f53;line-height:125%;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" ><o:p></o:p></span></p></td>" );
            sb.append( "<td width=170  valign=top  style=\"width:127.8000pt;padding:0.0000pt 5.4000pt 0.0000pt 5.4000pt ;border-left:1.0000pt solid windowtext;" );
            sb.append( "\r\n" );
            sb.append( "mso-border-left-alt:0.5000pt solid windowtext;border-right:1.0000pt solid windowtext;mso-border-right-alt:0.5000pt solid windowtext;" );
            sb.append( "\r\n" );
            sb.append( "border-top:none;mso-border-top-alt:0.5000pt solid windowtext;border-bottom:1.0000pt solid windowtext;" );
            sb.append( "\r\n" );
            sb.append( "mso-border-bottom-alt:0.5000pt solid windowtext;\" >" );
            sb.append( "<p class=MsoNormal  style=\"line-height:125%;\" >" );
            sb.append( "<b style=\"mso-bidi-font-weight:normal\" ><span style=\"font-family:\u6977\u4f53;line-height:125%;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "mso-ansi-font-weight:bold;font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            // The literal token totalPreferentialAmount fills the second totals row. The next
            // append closes the last cell, the row and the table together.
            sb.append( "<o:p>totalPreferentialAmount</o:p></span></b></p>" );
            sb.append( "</td></tr></table>" );
            // A blank spacer paragraph after the table, using the same <o:p>&nbsp;</o:p> device
            // that keeps empty paragraphs at full height.
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;mso-char-indent-count:2.0000;line-height:125%;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<o:p>&nbsp;</o:p></span></p>" );
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.1000pt;mso-char-indent-count:2.0000;line-height:125%;\" >" );
            sb.append( "<b style=\"mso-bidi-font-weight:normal\" ><span style=\"mso-spacerun:'yes';font-family:" );
            sb.append( "\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);mso-ansi-font-weight:bold;font-size:12.0000pt;" );
            sb.append( "\r\n" );
            // The second numbered bold heading. Its text starts with the ASCII digit 2. Like the
            // first heading, it is indented 24.1pt with a two-character count.
            sb.append( "mso-font-kerning:1.0000pt;\" ><font face=\"\u6977\u4f53\" >2\u3001\u4ed8\u6b3e</font></span></b>" );
            sb.append( "<b style=\"mso-bidi-font-weight:normal\" ><span style=\"mso-spacerun:'yes';font-family:" );
            sb.append( "\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);mso-ansi-font-weight:bold;font-size:12.0000pt;" );
            sb.append( "\r\n" );
            sb.append( "mso-font-kerning:1.0000pt;\" ><o:p></o:p></span></b></p>" );
            sb.append( "<p class=MsoNormal  style=\"line-height:125%;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            // A run of one &nbsp; in its own span, then three more in the next span. The four
            // non-breaking spaces survive whitespace collapsing and open the line with a visible
            // gap.
            sb.append( "&nbsp;</span><span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >&nbsp;&nbsp;&nbsp;</span>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            // The payment text is split across adjacent spans with identical styles. Each span
            // closes with </font></span> and the next opens in the same literal, so edits must
            // keep those pairs matched.
            sb.append( "<font face=\"\u6977\u4f53\" >\uff081\uff09\u7532\u65b9\u5411\u4e59\u65b9\u652f\u4ed8\u7684\u6240"
                    + "\u6709\u6b3e\u9879\u5747\u4e3a\u542b\u7a0e\u91d1\u989d\u3002</font></span><span style=\"mso-spacerun:'yes';font-family:"
                    + "\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<font face=\"\u6977\u4f53\" >\u4e59\u65b9\u63d0\u4ea4\u5236\u4f5c\u6210\u679c\u5e76\u901a"
                    + "\u8fc7\u7532\u65b9\u9a8c\u6536\uff0c\u4e14\u901a\u8fc7\u7532\u65b9\u7684\u8d44\u91d1\u8ba1"
                    + "\u5212\u5ba1\u6279\u540e\uff0c\u4e59\u65b9\u5e94\u5f00\u5177\u7a0e\u7387\u4e3a6%\u7684"
                    + "\u589e\u503c\u7a0e\u4e13\u7528\u53d1\u7968\u7ed9\u7532\u65b9\uff0c\u7532\u65b9\u6536\u5230"
                    + "\u53d1\u7968\u540e\u5b89\u6392\u4ed8\u6b3e\u3002</font></span><span style=\"mso-spacerun:'yes';font-family:"
                    + "\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<font face=\"\u6977\u4f53\" >\u5982\u56e0\u7a0e\u7387\u53d8\u5316\u4ea7\u751f\u7684\u5dee\u989d"
                    + "\uff0c\u7531\u4e59\u65b9\u627f\u62c5\u3002</font></span><span style=\"mso-spacerun:'yes';font-family:"
                    + "\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<o:p></o:p></span></p>" );
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.1000pt;mso-char-indent-count:2.0000;line-height:125%;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);mso-ansi-font-weight:bold;font-size:12.0000pt;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<font face=\"\u6977\u4f53\" >\uff082\uff09\u4e59\u65b9\u540c\u610f\u7532\u65b9\u4ee5"
                    + "\u73b0\u91d1\u3001\u4fdd\u7406\u3001\u5546\u7968\u3001\u8d34\u606f\u6216"
                    + "\u56fd\u5185\u4fe1\u7528\u8bc1\u7b49\u65b9\u5f0f\u652f\u4ed8\u5408\u540c\u6b3e"
                    + "\u9879\u3002</font></span><br><p class=MsoNormal  style=\"text-indent:24.1000pt;mso-char-indent-count:2.0000;line-height:125%;font-size:12.0000pt;\" >" );
            // The third numbered bold heading. Its text starts with the ASCII digit 3. Its style
            // has no color, so it inherits the surrounding text color, unlike the headings before
            // it.
            sb.append( "<b><span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "mso-font-kerning:1.0000pt;\" ><font face=\"\u6977\u4f53\" >3\u3001\u53cc\u65b9\u6743\u8d23</font></span></b></p>" );
            sb.append( "<b style=\"mso-bidi-font-weight:normal\" ><span style=\"mso-spacerun:'yes';font-family:" );
            sb.append( "\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);mso-ansi-font-weight:bold;font-size:12.0000pt;" );
            sb.append( "\r\n" );
            sb.append( "mso-font-kerning:1.0000pt;\" ><o:p></o:p></span></b></p>" );
            // A list-style paragraph with a hanging indent. margin-left 60pt plus text-indent
            // -36pt starts the first line at 24pt, the same offset as the 24pt-indented body
            // paragraphs. mso-list names list l0, level 1, override lfo1.
            sb.append( "<p class=MsoNormal  style=\"margin-left:60.0000pt;text-indent:-36.0000pt;text-align:left;" );
            sb.append( "\r\n" );
            sb.append( "line-height:125%;mso-list:l0 level1 lfo1;\" >" );
            // The <![if !supportLists]> ... <![endif]> block holds a literal marker for renderers
            // without list support. A renderer that builds its own list numbering skips this
            // block.
            sb.append( "<![if !supportLists]><span style=\"font-family:\u6977\u4f53;color:rgb(0,0,0);font-size:12.0000pt;" );
            sb.append( "\r\n" );
            sb.append( "mso-font-kerning:1.0000pt;\" >" );
            // mso-list:Ignore tags the marker span as generated numbering. The inner &nbsp; span
            // keeps a gap between the marker and the item text.
            sb.append( "<span style='mso-list:Ignore;' >\uff081\uff09<span>&nbsp;</span></span></span><![endif]>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<font face=\"\u6977\u4f53\" >\u672c\u5408\u540c\u7b7e\u8ba2\u540e\uff0c\u7532\u65b9\u5e94"
                    + "\u63d0\u4f9b\u4e59\u65b9\u6240\u9700\u7684\u8bbe\u8ba1\u8d44\u6599\uff0c\u63d0\u51fa"
                    + "\u4e59\u65b9\u5de5\u4f5c\u7684\u8d28\u91cf\u548c\u8fdb\u5ea6\u8981\u6c42\u3002"
                    + "</font></span><span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<o:p></o:p></span></p>" );
            // The second list item repeats the first item's hanging-indent and fallback-marker
            // structure exactly. Only the escaped marker and text change.
            sb.append( "<p class=MsoNormal  style=\"margin-left:60.0000pt;text-indent:-36.0000pt;text-align:left;" );
            sb.append( "\r\n" );
            sb.append( "line-height:125%;mso-list:l0 level1 lfo1;\" >" );
            sb.append( "<![if !supportLists]><span style=\"font-family:\u6977\u4f53;color:rgb(0,0,0);font-size:12.0000pt;" );
            sb.append( "\r\n" );
            sb.append( "mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<span style='mso-list:Ignore;' >\uff082\uff09<span>&nbsp;</span></span></span><![endif]>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<font face=\"\u6977\u4f53\" >\u4e59\u65b9\u6309\u7167\u7532\u65b9\u8981\u6c42\u8fdb"
                    + "\u884c\u6548\u679c\u56fe\u3001\u52a8\u753b\u3001\u591a\u5a92\u4f53\u3001"
                    + "\u56fe\u6587\u6253\u5370\u7b49\u5236\u4f5c\uff0c\u5e76\u6309\u7167\u7532\u65b9"
                    + "\u8981\u6c42\u7684\u8d28\u91cf\u548c\u65f6\u95f4\u8fdb\u884c\u6210\u679c\u63d0\u4ea4</font></span>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" ><font face=\"\u6977\u4f53\" >\u3002</font></span>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" ><o:p></o:p></span></p>" );
            // The third item is not a list paragraph. Its marker is built by hand from three
            // separate spans: an escaped opening bracket, the ASCII digit 3 and an escaped closing
            // bracket. It uses a plain 24pt indent, with no hanging indent.
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;mso-char-indent-count:2.0000;text-align:left;" );
            sb.append( "\r\n" );
            sb.append( "line-height:125%;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<font face=\"\u6977\u4f53\" >\uff08</font></span>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >3</span>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<font face=\"\u6977\u4f53\" >\uff09</font></span>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<font face=\"\u6977\u4f53\" >\u4e59\u65b9\u5e94\u5bf9\u7532\u65b9\u7684\u65b9\u6848\u3001"
                    + "\u8d44\u6599\u8fdb\u884c\u4fdd\u5bc6\uff0c\u4e0d\u5f97\u5411\u7b2c\u4e09\u65b9"
                    + "\u63d0\u4f9b\u4efb\u4f55\u4e0e\u8be5\u9879\u76ee\u76f8\u5173\u7684\u8d44"
                    + "\u6599\u3002</font></span><span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<o:p></o:p></span></p>" );
            // The fourth item repeats the hand-built bracket, digit 4, bracket pattern. Its
            // sentence is then split over several same-styled spans, through the closing empty
            // <o:p></o:p> span.
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;mso-char-indent-count:2.0000;text-align:left;" );
            sb.append( "\r\n" );
            sb.append( "line-height:125%;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" ><font face=\"\u6977\u4f53\" >\uff08</font></span>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >4</span>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" ><font face=\"\u6977\u4f53\" >\uff09</font></span>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            // These spans all share the same style. Splitting the sentence across them changes
            // nothing visible. It only means a text edit may have to touch several appends.
            sb.append( "<font face=\"\u6977\u4f53\" >\u4e59\u65b9\u4fdd\u8bc1\u5176\u63d0\u4f9b\u7684</font></span>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<font face=\"\u6977\u4f53\" >\u6210\u679c</font></span>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<font face=\"\u6977\u4f53\" >\u4e0d\u4f1a\u4fb5\u72af\u4efb\u4f55</font></span>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<font face=\"\u6977\u4f53\" >\u7b2c\u4e09\u65b9</font></span>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<font face=\"\u6977\u4f53\" >\u7684\u77e5\u8bc6\u4ea7\u6743\u7b49\u5408\u6cd5\u6743"
                    + "\u5229\u3002</font></span><span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<o:p></o:p></span></p>" );
            // The fifth item's paragraph sets only text-indent 24pt, with no line-height. It uses
            // the default single spacing, unlike the 125% spacing of the items before it.
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<font face=\"\u6977\u4f53\" >\uff08</font></span>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >5</span>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<font face=\"\u6977\u4f53\" >\uff09\u4e59\u65b9\u6309\u672c\u5408\u540c\u5236\u4f5c\u7684"
                    + "\u6548\u679c\u56fe\u548c\u52a8\u753b\u7b49\u6210\u679c\u7684\u77e5\u8bc6"
                    + "\u4ea7\u6743\u5f52\u7532\u65b9\u6240\u6709</font></span>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;font-size:12.0000pt;" );
            sb.append( "\r\n" );
            sb.append( "mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<font face=\"\u6977\u4f53\" >\u3002</font></span><span style=\"mso-spacerun:'yes';font-family:"
                    + "\u6977\u4f53;font-size:12.0000pt;" );
            sb.append( "\r\n" );
            sb.append( "mso-font-kerning:1.0000pt;\" ><o:p></o:p></span></p>" );
            // The fourth numbered bold heading. Its text starts with the ASCII digit 4. It uses
            // the same 24.1pt indent and bold span pair as the other headings.
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.1000pt;mso-char-indent-count:2.0000;line-height:125%;\" >" );
            sb.append( "<b style=\"mso-bidi-font-weight:normal\" ><span style=\"mso-spacerun:'yes';font-family:" );
            sb.append( "\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);mso-ansi-font-weight:bold;font-size:12.0000pt;" );
            sb.append( "\r\n" );
            sb.append( "mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<font face=\"\u6977\u4f53\" >4\u3001\u5176\u4ed6\u7ea6\u5b9a</font></span></b>" );
            sb.append( "<b style=\"mso-bidi-font-weight:normal\" ><span style=\"mso-spacerun:'yes';font-family:" );
            sb.append( "\u6977\u4f53;line-height:125%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);mso-ansi-font-weight:bold;font-size:12.0000pt;" );
            sb.append( "\r\n" );
            sb.append( "mso-font-kerning:1.0000pt;\" ><o:p></o:p></span></b></p>" );
            // The first clause puts only its opening bracket in a <font face> element. The digit 1
            // and the rest of the sentence are plain text inside the span, and render in the
            // span's font-family.
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;mso-char-indent-count:2.0000;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<font face=\"\u6977\u4f53\" >\uff08</font>1\uff09\u672c\u5408\u540c\u7b7e\u8ba2\u540e"
                    + "\uff0c\u5373\u4ea7\u751f\u6cd5\u5f8b\u6548\u529b\u3002\u7532\u3001\u4e59\u53cc"
                    + "\u65b9\u4e0d\u5f97\u968f\u610f\u66f4\u6539\u5408\u540c\u3001\u7ec8\u6b62\u5408"
                    + "\u540c\uff0c\u56e0\u5c65\u884c\u672c\u5408\u540c\u53d1\u751f\u4e89\u8bae\u7684\uff0c"
                    + "</span><span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;mso-bidi-font-weight:bold;" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<font face=\"\u6977\u4f53\" >\u5e94\u901a\u8fc7\u534f\u5546\u89e3\u51b3\uff0c\u5982"
                    + "\u534f\u5546\u4e0d\u6210\uff0c\u4efb\u4f55\u4e00\u65b9</font></span>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<font face=\"\u6977\u4f53\" >\u53ef\u5411\u5408\u540c\u7b7e\u8ba2\u5730\u4eba\u6c11\u6cd5"
                    + "\u9662\u63d0\u8bf7\u8bc9\u8bbc\u3002</font></span>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<o:p></o:p></span></p>" );
            // The second clause follows the same bracket-in-font, digit-outside pattern. Its long
            // sentence ends in a plain </span>, not in a </font></span> pair.
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;mso-char-indent-count:2.0000;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<font face=\"\u6977\u4f53\" >\uff08</font>2\uff09\u56e0\u4e0d\u53ef\u6297\u529b\u6216"
                    + "\u653f\u5e9c\u884c\u4e3a\u81f4\u4f7f\u4e59\u65b9\u4e0d\u80fd\u5c65\u884c\u6216\u4e0d"
                    + "\u80fd\u5b8c\u5168\u5c65\u884c\u672c\u5408\u540c\uff0c\u65e0\u987b\u627f\u62c5"
                    + "\u8fdd\u7ea6\u8d23\u4efb\u3002\u672a\u5c3d\u4e8b\u5b9c\uff0c\u7532\u3001\u4e59\u53cc"
                    + "\u65b9\u53e6\u884c\u534f\u5546\u7b7e\u8ba2\u8865\u5145\u5408\u540c\uff0c\u4e0e"
                    + "\u672c\u5408\u540c\u5177\u6709\u540c\u7b49\u6cd5\u5f8b\u6548\u529b\u3002</span>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<o:p></o:p></span></p>" );
            // The third clause closes its first span right after an escaped word. The text
            // continues in two more spans, one with no color declaration.
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;mso-char-indent-count:2.0000;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<font face=\"\u6977\u4f53\" >\uff08</font>3\uff09\u672c\u5408\u540c\u58f9</span>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;font-size:12.0000pt;" );
            sb.append( "\r\n" );
            sb.append( "mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<font face=\"\u6977\u4f53\" >\u5f0f\u53c1\u4efd\uff0c\u7532\u65b9\u6301\u8d30\u4efd\uff0c</font></span>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<font face=\"\u6977\u4f53\" >\u4e59\u65b9\u6301\u58f9\u4efd\uff0c\u7ecf\u53cc\u65b9"
                    + "\u7b7e\u5b57\u76d6\u7ae0\u540e\u751f\u6548\u3002</font></span>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<o:p></o:p></span></p>" );
            // Five identical blank paragraphs follow, each an <o:p>&nbsp;</o:p>. Together they
            // make a fixed vertical gap of five 12pt lines before the attachment line.
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;mso-char-indent-count:2.0000;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" ><o:p>&nbsp;</o:p></span></p>" );
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;mso-char-indent-count:2.0000;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" ><o:p>&nbsp;</o:p></span></p>" );
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;mso-char-indent-count:2.0000;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" ><o:p>&nbsp;</o:p></span></p>" );
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;mso-char-indent-count:2.0000;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" ><o:p>&nbsp;</o:p></span></p>" );
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;mso-char-indent-count:2.0000;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" ><o:p>&nbsp;</o:p></span></p>" );
            // The attachment line, and after it a separate end-of-text line. Both are plain
            // escaped text at 12pt with no line-height override.
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;mso-char-indent-count:2.0000;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<font face=\"\u6977\u4f53\" >\u9644\u4ef6\uff1a\u6210\u679c\u660e\u7ec6</font></span>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" ><o:p></o:p></span></p>" );
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;mso-char-indent-count:2.0000;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<font face=\"\u6977\u4f53\" >\uff08\u4ee5\u4e0b\u65e0\u6b63\u6587\uff09</font></span>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" ><o:p></o:p></span></p>" );
            sb.append( "<p class=MsoNormal ><span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<o:p>&nbsp;</o:p></span></p>" );
            // The first signature block switches to line-height:150%, which gives 18pt line
            // spacing at 12pt. That spacing leaves room to sign by hand.
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;mso-char-indent-count:2.0000;line-height:150%;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:150%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            // The literal token firstParty, then two &nbsp; characters and an escaped bracketed
            // marker, all in one span.
            sb.append( "<font face=\"\u6977\u4f53\" >\u7532\u65b9\uff1afirstParty</font> " );
            sb.append( "&nbsp;&nbsp;\uff08\u76d6\u7ae0\uff09</span><span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:150%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<o:p></o:p></span></p>" );
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;mso-char-indent-count:2.0000;line-height:150%;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:150%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            // The literal token firstAmbassadorn is followed by 13 + 13 + 6 = 32 &nbsp; characters
            // before the escaped bracketed marker. Changing the counts moves where that marker
            // lands on the line.
            sb.append( "<font face=\"\u6977\u4f53\" >\u6388\u6743\u4ee3\u8868\uff1afirstAmbassadorn</font> " );
            sb.append( "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" );
            sb.append( "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" );
            sb.append( "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\uff08\u7b7e\u5b57\uff09" );
            sb.append( "</span><span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:150%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" ><o:p></o:p></span></p>" );
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;mso-char-indent-count:2.0000;line-height:150%;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:150%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            // The literal token firstAddress is followed by 13 + 13 + 8 = 34 &nbsp; characters.
            // This trailing padding has no text after it.
            sb.append( "<font face=\"\u6977\u4f53\" >\u5730\u5740\uff1afirstAddress</font>  " );
            sb.append( "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" );
            sb.append( "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" );
            sb.append( "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</span>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:150%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" ><o:p></o:p></span></p>" );
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;mso-char-indent-count:2.0000;line-height:150%;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:150%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            // The literal token firstMobile is followed by 13 + 13 + 9 = 35 &nbsp; characters,
            // again with no text after them.
            sb.append( "<font face=\"\u6977\u4f53\" >\u7535\u8bdd\uff1afirstMobile</font>" );
            sb.append( "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" );
            sb.append( "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" );
            sb.append( "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</span>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:150%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" ><o:p></o:p></span></p>" );
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;mso-char-indent-count:2.0000;line-height:150%;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:150%;" );
            sb.append( "\r\n" );
            // The literal token firstFax. There is no padding after it, and it closes straight
            // into the empty <o:p></o:p> span.
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" ><font face=\"\u6977\u4f53\" >"
                    + "\u4f20\u771f\uff1afirstFax</font></span><span style=\"mso-spacerun:'yes';font-family:"
                    + "\u6977\u4f53;line-height:150%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" ><o:p></o:p></span></p>" );
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;mso-char-indent-count:2.0000;line-height:150%;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:150%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            // The signing line leaves blank gaps of 11, 8 and 7 &nbsp; characters, each before one
            // escaped character. The non-breaking spaces keep those gaps open for handwriting.
            sb.append( "<font face=\"\u6977\u4f53\" >\u7b7e\u7ea6\u65e5\u671f\uff1a</font> " );
            sb.append( "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\u5e74 " );
            sb.append( "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\u6708 " );
            sb.append( "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\u65e5 " );
            sb.append( "</span><span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:150%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<o:p></o:p></span></p>" );
            // Four blank 150%-spaced paragraphs separate the first signature block from the
            // second.
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;mso-char-indent-count:2.0000;line-height:150%;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:150%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<o:p>&nbsp;</o:p></span></p>" );
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;mso-char-indent-count:2.0000;line-height:150%;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:150%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<o:p>&nbsp;</o:p></span></p>" );
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;mso-char-indent-count:2.0000;line-height:150%;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:150%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<o:p>&nbsp;</o:p></span></p>" );
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;mso-char-indent-count:2.0000;line-height:150%;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:150%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<o:p>&nbsp;</o:p></span></p>" );
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;mso-char-indent-count:2.0000;line-height:150%;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:150%;" );
            sb.append( "\r\n" );
            // The second signature block mirrors the first. The literal token secondParty is
            // followed by 4 + 3 = 7 &nbsp; characters before the bracketed marker, instead of 2.
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" ><font face=\"\u6977\u4f53\" >"
                    + "\u4e59\u65b9\uff1asecondParty</font> &nbsp;&nbsp;&nbsp;&nbsp;" );
            sb.append( "&nbsp;&nbsp;&nbsp;\uff08\u76d6\u7ae0\uff09</span><span style=\"mso-spacerun:'yes';font-family:" );
            sb.append( "\u6977\u4f53;line-height:150%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" ><o:p></o:p></span></p>" );
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;mso-char-indent-count:2.0000;line-height:150%;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:150%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            // The literal token secondAmbassadorn is followed by 13 + 13 + 1 = 27 &nbsp;
            // characters, so its bracketed marker sits at a different offset than the first
            // block's.
            sb.append( "<font face=\"\u6977\u4f53\" >\u6388\u6743\u4ee3\u8868\uff1asecondAmbassadorn</font> " );
            sb.append( "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" );
            sb.append( "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" );
            sb.append( "&nbsp;\uff08\u7b7e\u5b57\uff09</span><span style=\"mso-spacerun:'yes';font-family:" );
            sb.append( "\u6977\u4f53;line-height:150%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" ><o:p></o:p></span></p>" );
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;mso-char-indent-count:2.0000;line-height:150%;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:150%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            // The literal tokens secondAddress, secondMobile and secondFax are written without
            // trailing &nbsp; padding, unlike the first block's address and phone lines.
            sb.append( "<font face=\"\u6977\u4f53\" >\u5730\u5740\uff1asecondAddress</font></span>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:150%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" ><o:p></o:p></span></p>" );
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;mso-char-indent-count:2.0000;line-height:150%;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:150%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<font face=\"\u6977\u4f53\" >\u7535\u8bdd\uff1asecondMobile</font></span>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:150%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" ><o:p></o:p></span></p>" );
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;mso-char-indent-count:2.0000;line-height:150%;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:150%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" ><font face=\"\u6977\u4f53\" >"
                    + "\u4f20\u771f\uff1asecondFax</font></span><span style=\"mso-spacerun:'yes';font-family:"
                    + "\u6977\u4f53;line-height:150%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" ><o:p></o:p></span></p>" );
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;mso-char-indent-count:2.0000;line-height:150%;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:150%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            // The second signing line uses 8 &nbsp; characters before each of its three escaped
            // characters, where the first block uses 11, 8 and 7.
            sb.append( "<font face=\"\u6977\u4f53\" >\u7b7e\u7ea6\u65e5\u671f\uff1a</font> " );
            sb.append( "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\u5e74 " );
            sb.append( "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\u6708 " );
            sb.append( "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\u65e5</span>" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;line-height:150%;" );
            sb.append( "\r\n" );
            sb.append( "color:rgb(0,0,0);font-size:12.0000pt;mso-font-kerning:1.0000pt;\" ><o:p></o:p></span></p>" );
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;mso-char-indent-count:2.0000;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<o:p>&nbsp;</o:p></span></p>" );
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;mso-char-indent-count:2.0000;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<o:p>&nbsp;</o:p></span></p>" );
            sb.append( "<p class=MsoNormal  style=\"text-indent:24.0000pt;mso-char-indent-count:2.0000;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u6977\u4f53;color:rgb(0,0,0);" );
            sb.append( "\r\n" );
            sb.append( "font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<o:p>&nbsp;</o:p></span></p>" );
            // The last paragraph is exactly 6pt tall: mso-line-height-rule:exactly forces the 6pt
            // line-height. It uses a different escaped font at 10.5pt and holds only a
            // non-breaking space.
            sb.append( "<p class=MsoNormal  style=\"line-height:6.0000pt;mso-line-height-rule:exactly;\" >" );
            sb.append( "<span style=\"mso-spacerun:'yes';font-family:\u5b8b\u4f53;font-size:10.5000pt;" );
            sb.append( "\r\n" );
            sb.append( "mso-font-kerning:1.0000pt;\" >" );
            sb.append( "<o:p>&nbsp;</o:p></span></p>" );
            // Closes the section div and the body, and ends the fragment that the StartFragment
            // comment opened, together with a closing html tag.
            sb.append( "</div><!--EndFragment--></body></html>" );
            // A table-row literal with four cells. Their widths (174, 174, 174 and 170; 131.05,
            // 131.05, 131.10 and 127.8pt) and border-top:none match the header and totals rows.
            // The cells hold the literal tokens projectId, outsourceDrawCycle, context and amount.
            String str = "<tr><td width=174  valign=top  style=\"width:131.0500pt;padding:0.0000pt 5.4000pt 0.0000pt 5.4000pt ;border-left:1.0000pt solid windowtext;" + 
                    "\r\n" + 
                    "mso-border-left-alt:0.5000pt solid windowtext;border-right:1.0000pt solid windowtext;mso-border-right-alt:0.5000pt solid windowtext;" + 
                    "\r\n" + 
                    "border-top:none;mso-border-top-alt:0.5000pt solid windowtext;border-bottom:1.0000pt solid windowtext;" + 
                    "\r\n" + 
                    "mso-border-bottom-alt:0.5000pt solid windowtext;\" >" + 
                    "<p class=MsoNormal  style=\"line-height:125%;\" >" + 
                    "<b style=\"mso-bidi-font-weight:normal\" ><span style=\"font-family:" + 
                    "\u6977\u4f53;line-height:125%;color:rgb(0,0,0);" + 
                    "\r\n" + 
                    "mso-ansi-font-weight:bold;font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" + 
                    "<o:p>projectId</o:p></span></b></p></td>" + 
                    "<td width=174  valign=top  style=\"width:131.0500pt;padding:0.0000pt 5.4000pt 0.0000pt 5.4000pt ;border-left:1.0000pt solid windowtext;" + 
                    "\r\n" + 
                    "mso-border-left-alt:0.5000pt solid windowtext;border-right:1.0000pt solid windowtext;mso-border-right-alt:0.5000pt solid windowtext;" + 
                    "\r\n" + 
                    "border-top:none;mso-border-top-alt:0.5000pt solid windowtext;border-bottom:1.0000pt solid windowtext;" + 
                    "\r\n" + 
                    "mso-border-bottom-alt:0.5000pt solid windowtext;\" >" + 
                    "<p class=MsoNormal  style=\"line-height:125%;\" >" + 
                    "<b style=\"mso-bidi-font-weight:normal\" ><span style=\"font-family:" + 
                    "\u6977\u4f53;line-height:125%;color:rgb(0,0,0);" + 
                    "\r\n" + 
                    "mso-ansi-font-weight:bold;font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" + 
                    "<o:p>outsourceDrawCycle</o:p></span></b></p></td>" + 
                    "<td width=174  valign=top  style=\"width:131.1000pt;padding:0.0000pt 5.4000pt 0.0000pt 5.4000pt ;border-left:1.0000pt solid windowtext;" + 
                    "\r\n" + 
                    "mso-border-left-alt:0.5000pt solid windowtext;border-right:1.0000pt solid windowtext;mso-border-right-alt:0.5000pt solid windowtext;" + 
                    "\r\n" + 
                    "border-top:none;mso-border-top-alt:0.5000pt solid windowtext;border-bottom:1.0000pt solid windowtext;" + 
                    "\r\n" + 
                    "mso-border-bottom-alt:0.5000pt solid windowtext;\" >" + 
                    "<p class=MsoNormal  style=\"line-height:125%;\" >" + 
                    "<b style=\"mso-bidi-font-weight:normal\" ><span style=\"font-family:" + 
                    "\u6977\u4f53;line-height:125%;color:rgb(0,0,0);" + 
                    "\r\n" + 
                    "mso-ansi-font-weight:bold;font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" + 
                    "<o:p>context</o:p></span></b></p></td>" + 
                    "<td width=170  valign=top  style=\"width:127.8000pt;padding:0.0000pt 5.4000pt 0.0000pt 5.4000pt ;border-left:1.0000pt solid windowtext;" + 
                    "\r\n" + 
                    "mso-border-left-alt:0.5000pt solid windowtext;border-right:1.0000pt solid windowtext;mso-border-right-alt:0.5000pt solid windowtext;" + 
                    "\r\n" + 
                    "border-top:none;mso-border-top-alt:0.5000pt solid windowtext;border-bottom:1.0000pt solid windowtext;" + 
                    "\r\n" + 
                    "mso-border-bottom-alt:0.5000pt solid windowtext;\" >" + 
                    "<p class=MsoNormal  style=\"line-height:125%;\" >" + 
                    "<b style=\"mso-bidi-font-weight:normal\" ><span style=\"font-family:" + 
                    "\u6977\u4f53;line-height:125%;color:rgb(0,0,0);" + 
                    "\r\n" + 
                    "mso-ansi-font-weight:bold;font-size:12.0000pt;mso-font-kerning:1.0000pt;\" >" + 
                    "<o:p>amount</o:p></span></b></p></td></tr>";
            // Takes one snapshot of the builder after the last append. Appends made after this
            // point would not appear in the file.
            String contents = sb.toString();
            // Creates or truncates the target file and encodes through the GBK charset. This
            // throws FileNotFoundException if the directory is missing and
            // UnsupportedEncodingException for an unknown charset name, and the catch below
            // receives both.
            PrintStream ps = new PrintStream( "D:/docs/test001.html", "GBK" );
            // println adds the platform line separator after the markup. Any character GBK cannot
            // encode is replaced during encoding rather than raising an exception.
            ps.println( contents );
            // Closing flushes the encoded bytes to disk. PrintStream keeps write errors in an
            // internal flag instead of throwing, so a failed write here is not reported.
            ps.close();
        }
        catch ( Exception ee ) {
            // Prints the exception to standard error, then main returns.
            ee.printStackTrace();
        }
    }

    /**
     * Recursively strips every line containing SC.debugger from .java files under root. A
     * directory recurses into its children. A regular .java file is read fully, filtered line by
     * line and rewritten only when some line was removed. Calling it with new File(".") returns at
     * once, because that File's name is "."; pass a named or absolute directory instead.
     */
    public static void removeDebugger( File root ) throws Exception
    {
        // Any File that is not a directory, whether it exists or not, falls to the else branch.
        // There it is ignored unless its name ends in .java.
        if ( root.isDirectory() ) {
            if ( root.getName().equals( "." ) ) {
                return;
            }
            if ( root.getName().equals( ".." ) ) {
                return;
            }
            // Skips directories whose names start with a dot, such as hidden folders, together
            // with everything under them. This check also covers the "." and ".." names tested
            // just above.
            if ( root.getName().startsWith( "." ) ) {
                return;
            }
            // listFiles gives the children in no guaranteed order, so the order in which paths are
            // printed can differ between runs and platforms.
            File[] files = root.listFiles();
            for ( File f : files ) {
                removeDebugger( f );
            }
        }
        else {
            String name = root.getName();
            // Only the exact suffix .java qualifies, so a name like A.JAVA is skipped.
            if ( !name.endsWith( ".java" ) ) {
                return;
            }
            String fullName = root.getAbsolutePath();
            FileInputStream fis = new FileInputStream( fullName );
            // Decodes the bytes as UTF-8. With a Charset argument, malformed byte sequences become
            // U+FFFD replacement characters; if the file is rewritten, they are written back in
            // that form.
            InputStreamReader isr = new InputStreamReader( fis, StandardCharsets.UTF_8 );
            LineNumberReader lnr = new LineNumberReader( isr );
            List<String> lines = new ArrayList<>();
            String line = null;
            // readLine strips \n, \r and \r\n terminators. The rebuilt file therefore uses \n
            // everywhere and always ends with a newline, whatever the original had.
            while ( ( line = lnr.readLine() ) != null ) {
                lines.add( line );
            }
            // Closing the outer LineNumberReader already closes isr and fis. The two later closes
            // act on streams that are already closed.
            lnr.close();
            isr.close();
            fis.close();
            StringBuilder sb = new StringBuilder();
            // Becomes true once any line matches. It alone decides whether the file is rewritten.
            boolean found = false;
            for ( String l : lines ) {
                // Matches SC.debugger anywhere in the line, including inside comments or string
                // literals. The whole line is dropped, not just the call, so other code on that
                // line is lost.
                int substridx = l.indexOf( "SC.debugger" );
                if ( substridx == -1 ) {
                    sb.append( l );
                    sb.append( "\n" );
                    continue;
                }
                // Prints the path once for each removed line, so a file with three matching lines
                // prints its path three times.
                System.out.println( root.getAbsolutePath() );
                found = true;
            }
            // Files with no match are left untouched, so their line endings and timestamps stay as
            // they were.
            if ( !found ) {
                return;
            }
            // Truncates the file and writes the rebuilt text as UTF-8 in one print call. If this
            // fails midway, the file may be left partly written.
            PrintStream ps = new PrintStream( root.getAbsolutePath(), StandardCharsets.UTF_8 );
            ps.print( sb.toString() );
            ps.close();
        }
    }

    /**
     * Recursively rewrites, in .java files, the first ".substring(a, b)" call on each line into
     * "BaseHelpUtils.copyString(var,a,b)". It prints each original line and its replacement, then
     * rewrites the file only if some line changed. Lines whose call has no comma are kept
     * unchanged.
     */
    public static void replaceSubstring( File root ) throws Exception
    {
        // Prints every path it visits before any filtering, so skipped dot-directories and
        // non-.java files are listed as well.
        System.out.println( root.getAbsolutePath() );
        if ( root.isDirectory() ) {
            if ( root.getName().equals( "." ) ) {
                return;
            }
            if ( root.getName().equals( ".." ) ) {
                return;
            }
            // Dot-prefixed directories, such as hidden folders, are not descended into. This test
            // also covers "." and "..".
            if ( root.getName().startsWith( "." ) ) {
                return;
            }
            File[] files = root.listFiles();
            for ( File f : files ) {
                replaceSubstring( f );
            }
        }
        else {
            String name = root.getName();
            if ( !name.endsWith( ".java" ) ) {
                return;
            }
            String fullName = root.getAbsolutePath();
            FileInputStream fis = new FileInputStream( fullName );
            // Reads as UTF-8, the same way removeDebugger does. Undecodable bytes become U+FFFD,
            // and are written back in that form if the file is rewritten.
            InputStreamReader isr = new InputStreamReader( fis, StandardCharsets.UTF_8 );
            LineNumberReader lnr = new LineNumberReader( isr );
            List<String> lines = new ArrayList<>();
            String line = null;
            while ( ( line = lnr.readLine() ) != null ) {
                lines.add( line );
            }
            lnr.close();
            isr.close();
            fis.close();
            StringBuilder sb = new StringBuilder();
            boolean found = false;
            // Scratch indexes reused for every line. Each one is reassigned before it is read, so
            // no value carries over from an earlier line.
            int substridx = -1;
            int rightbracket = -1;
            int leftbracket = -1;
            int commaidx = -1;
            for ( String l : lines ) {
                // Only the first occurrence of substring in a line is processed. Any later call on
                // the same line is copied through as part of the text after the closing bracket.
                substridx = l.indexOf( "substring" );
                if ( substridx == -1 ) {
                    sb.append( l );
                    sb.append( "\n" );
                    continue;
                }
                // Searches for '(' from the match onward, so the first bracket after the word is
                // taken as the start of the call's arguments.
                leftbracket = l.indexOf( "(", substridx );
                // The search starts one character past the '(', so that bracket is not itself
                // counted. rightbracket is the index of the ')' that ends the argument list.
                rightbracket = CommonUtils.findNextRightBracket( l, leftbracket + 1 );
                // paramString starts at the '(' itself, so offsets within it are measured from
                // leftbracket.
                String paramString = SQLProcessor.copyString( l, leftbracket, rightbracket );
                // The first comma inside the brackets. For "String t = name.substring(0, 3);" with
                // '(' at 25, paramString starts "(0," and its comma is at offset 2.
                commaidx = paramString.indexOf( ',' );
                // A one-argument call such as s.substring(3) has no comma, so the line is kept as
                // it is and does not count as a change.
                if ( commaidx == -1 ) {
                    sb.append( l );
                    sb.append( "\n" );
                    continue;
                }
                // Turns the offset into an index in l: 2 + 25 = 27, the comma's position in the
                // example line.
                commaidx += leftbracket;
                // Searches backward from the match for the '.' before substring. In the example
                // that is index 15, just before the 's' at 16.
                int dotidx = CommonUtils.findBackChar( l, substridx, '.' );
                // Finds where the receiver identifier begins, working back from the character
                // before the dot. In the example that is index 11, the 'n' of name.
                int startIdx = CommonUtils.findValidVariableStartPosition( l, dotidx - 1 );
                // The receiver name is taken with inclusive bounds, from startIdx to dotidx - 1:
                // indexes 11 to 14, giving "name".
                String varName = SQLProcessor.copyString( l, startIdx, dotidx - 1 );
                StringBuilder sbb = new StringBuilder();
                // Everything before the receiver, from 0 to startIdx - 1, is kept as is: "String t
                // = " in the example.
                sbb.append( SQLProcessor.copyString( l, 0, startIdx - 1 ) );
                // Inserts a leading space before the call. A prefix ending in a space therefore
                // yields two spaces, as in "String t =  BaseHelpUtils.copyString(".
                sbb.append( " BaseHelpUtils.copyString(" );
                // Removes the whitespace around the receiver name, so "name " and " name" both
                // become "name".
                sbb.append( BaseHelpUtils.trimAll( varName ) );
                sbb.append( "," );
                // The first argument lies between '(' + 1 and comma - 1: index 26, "0" in the
                // example. Its text is kept as written, with any spaces inside it.
                String firstParam = SQLProcessor.copyString( l, leftbracket + 1, commaidx - 1 );
                // If the bounds reach a comma at either end, it is stripped so that the comma
                // appended after the argument is not doubled. An empty argument makes charAt(0)
                // throw and stops the whole walk.
                if ( firstParam.charAt( 0 ) == ',' ) {
                    firstParam = SQLProcessor.copyString( firstParam, 1 );
                }
                if ( firstParam.charAt( firstParam.length() - 1 ) == ',' ) {
                    firstParam = SQLProcessor.copyString( firstParam, 0, firstParam.length() - 1 );
                }
                sbb.append( firstParam );
                sbb.append( "," );
                // The second argument lies between the comma and the ')': indexes 28 to 29, " 3"
                // in the example, keeping its leading space.
                String secondParam = SQLProcessor.copyString( l, commaidx + 1, rightbracket - 1 );
                if ( secondParam.charAt( 0 ) == ',' ) {
                    secondParam = SQLProcessor.copyString( secondParam, 1 );
                }
                if ( secondParam.charAt( secondParam.length() - 1 ) == ',' ) {
                    secondParam = SQLProcessor.copyString( secondParam, 0, secondParam.length() - 1 );
                }
                sbb.append( secondParam );
                sbb.append( ")" );
                // Everything after the ')' is appended, so the example ends as "String t =
                // BaseHelpUtils.copyString(name,0, 3);".
                sbb.append( SQLProcessor.copyString( l, rightbracket + 1 ) );
                String nl = sbb.toString();
                // Prints the original line and its rewrite side by side, one pair per changed
                // line, for checking later.
                System.out.println( "Original : " + l );
                System.out.println( "New One  : " + nl );
                sb.append( nl );
                sb.append( "\n" );
                found = true;
            }
            if ( !found ) {
                return;
            }
            // Rewrites the whole file as UTF-8 with \n line ends. Unchanged lines are copied
            // through from the read list.
            PrintStream ps = new PrintStream( root.getAbsolutePath(), StandardCharsets.UTF_8 );
            ps.print( sb.toString() );
            ps.close();
        }
    }

    /**
     * Recursively moves logging code in .java files to the Log4j 2 API. Exact java.util.logging or
     * log4j 1.x Logger import lines become two imports, LogManager and Logger. On other lines,
     * fully qualified java.util.logging.Logger names are shortened and Logger.getLogger calls are
     * redirected to LogManager.getLogger.
     */
    public static void processFile( File root ) throws Exception
    {
        // Prints every visited path before any filtering, including directories that are then
        // skipped.
        System.out.println( root.getAbsolutePath() );
        if ( root.isDirectory() ) {
            if ( root.getName().equals( "." ) ) {
                return;
            }
            if ( root.getName().equals( ".." ) ) {
                return;
            }
            // Dot-prefixed directories, such as hidden folders, are not entered. This check also
            // covers "." and "..".
            if ( root.getName().startsWith( "." ) ) {
                return;
            }
            File[] files = root.listFiles();
            for ( File f : files ) {
                processFile( f );
            }
        }
        else {
            String name = root.getName();
            if ( !name.endsWith( ".java" ) ) {
                return;
            }
            String fullName = root.getAbsolutePath();
            FileInputStream fis = new FileInputStream( fullName );
            // Decodes as UTF-8. A file in another encoding is decoded with replacement characters,
            // which are written back if the file changes.
            InputStreamReader isr = new InputStreamReader( fis, StandardCharsets.UTF_8 );
            LineNumberReader lnr = new LineNumberReader( isr );
            List<String> lines = new ArrayList<>();
            String line = null;
            while ( ( line = lnr.readLine() ) != null ) {
                lines.add( line );
            }
            lnr.close();
            isr.close();
            fis.close();
            StringBuilder sb = new StringBuilder();
            boolean found = false;
            for ( String l : lines ) {
                // The line must equal the import exactly. An indented line or one with trailing
                // spaces misses this branch and goes to the generic text replacement below
                // instead.
                if ( l.equals( "import java.util.logging.Logger;" ) ) {
                    // format("%1$s\n", x) only appends x followed by "\n". The text goes in as an
                    // argument, not as the format, so a '%' in a source line cannot break
                    // formatting.
                    sb.append( String.format( "%1$s\n", "import org.apache.logging.log4j.LogManager;"  ) );
                    sb.append( String.format( "%1$s\n", "import org.apache.logging.log4j.Logger;" ) );
                    found = true;
                    continue;
                }
                // The log4j 1.x import is replaced by the same two Log4j 2 imports. A file with
                // both old imports therefore gets the pair twice.
                if ( l.equals( "import org.apache.log4j.Logger;" ) ) {
                    sb.append( String.format( "%1$s\n", "import org.apache.logging.log4j.LogManager;" ) );
                    sb.append( String.format( "%1$s\n", "import org.apache.logging.log4j.Logger;" ) );
                    found = true;
                    continue;
                }
                // Lines that mention neither pattern are copied unchanged and do not mark the file
                // as changed.
                if ( l.contains( "java.util.logging.Logger" ) == false && l.contains( "Logger.getLogger" ) == false ) {
                    sb.append( String.format( "%1$s\n", l ) );
                    continue;
                }
                // The replacements must run in this order.
                // "java.util.logging.Logger.getLogger(X.class)" first becomes
                // "Logger.getLogger(X.class)" and then "LogManager.getLogger(X.class)". Run the
                // other way round, it would become "java.util.logging.LogManager.getLogger".
                String ll = l.replace( "java.util.logging.Logger", "Logger" );
                ll = ll.replace( "Logger.getLogger", "LogManager.getLogger" );
                sb.append( String.format( "%1$s\n", ll ) );
                found = true;
            }
            // Files without any matching import or logger reference keep their original bytes and
            // line endings.
            if ( !found ) {
                return;
            }
            // Overwrites the file in UTF-8 with \n line ends, including a final newline.
            PrintStream ps = new PrintStream( root.getAbsolutePath(), StandardCharsets.UTF_8 );
            ps.print( sb.toString() );
            ps.close();
        }
    }

}
