/*
 * Checks PdfValidator and the text grid inside DestinyStripper against sample PDFs on the
 * classpath and against hand-built positions. Each PDF test finds a resource through
 * DestinyFileHelper, builds a fresh PdfValidator and asserts expected cell text, font names or
 * positions, addressed by page, row and column; a mismatch surfaces as AssertionFailedError. The
 * grid tests feed PdfTextPosition values straight into MyTextGrid to pin down row grouping,
 * ordering by x, merging by align() and the row order of renderAsText(). No instance state is
 * shared between tests, and suite() and main() connect the class to the project's runner and
 * logging setup.
 */
package com.lanvalix.fsc.destiny.util.pdf;

import com.lanvalix.fsc.destiny.util.DestinyFileHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.pdf.impl.DestinyStripper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Iterator;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests the PdfValidator.
 */
public class PdfValidatorTest extends DestinyTestCase {

   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   /**
    * Classpath-relative resource paths, turned into a usable location by
    * DestinyFileHelper.locateResource with this class; the staggered and JasperReports files sit
    * under pdfReader/data, the three-line title under pdf/data.
    */
   private static final String PDF_NAME_JASPERREPORTS_050 = "com/lanvalix/fsc/destiny/util/pdfReader/data/jasperreports050.pdf";
   private static final String PDF_NAME_THREELINETITLE = "com/lanvalix/fsc/destiny/util/pdf/data/threeLineTitle.pdf";
   private static final String PDF_NAME_STAGGERED = "com/lanvalix/fsc/destiny/util/pdfReader/data/staggeredsitename.pdf";

   /**
    * JUnit 3 style constructor; the name selects which test method a TestCase instance runs.
    */
   public PdfValidatorTest(String Name_) {
      super(Name_);
   }

   /**
    * Both fixtures only delegate to DestinyTestCase; every test creates its own validator or grid,
    * so tests can run in any order.
    */
   @Override
   protected void setUp() throws Exception {
      super.setUp();
   }

   @Override
   protected void tearDown() throws Exception {
      super.tearDown();
   }

   /**
    * Row 0 holds the encoded barcode "*A=123=B*" and row 1 its human-readable form "A 123 B". The
    * second check expects the barcode row to be set in AdvC39b and the caption in Arial-BoldMT, so
    * a barcode font renaming would fail here even if the text still matched.
    */
   public void testBarcodeFontNamesInUnicode() throws Exception {
      final String PDF_NAME = "com/lanvalix/fsc/destiny/util/pdf/data/unicodeBarcodeFont.pdf";
      String pdfURL = DestinyFileHelper.locateResource(getClass(), PDF_NAME);
      PdfValidator pv = new PdfValidator(pdfURL, true);
      pv.validateRows(0, 0, new String[][] { {
            "*A=123=B*"
      }, {
            "A 123 B"
      } });

      // validate the fonts in each column
      pv.validateFontRows(0, 0, new String[][] { {
            "AdvC39b"
      }, {
            "Arial-BoldMT"
      } });
   }

   /**
    * Arguments to getTextPositionByRowCol are page, row, column, all zero-based. On
    * missingPrice.pdf row 0 has a single title cell, and row 9 column 3 is the "Description"
    * header at the right edge.
    */
   public void testGetTextPositionByRowCol() throws Exception {
      final String PDF_NAME = "com/lanvalix/fsc/destiny/util/pdf/data/missingPrice.pdf";
      String pdfURL = DestinyFileHelper.locateResource(getClass(), PDF_NAME);
      PdfValidator pv = new PdfValidator(pdfURL, true);

      // Unlike validateRows, this lookup returns the PdfTextPosition itself, so callers can read
      // its text.
      PdfTextPosition pos = pv.getTextPositionByRowCol(0, 0, 0);
      assertNotNull("Should return position", pos);
      assertEquals("Checked Out / Overdue Materials & Unpaid Fines", pos
            .getText());

      // right edge of page
      pos = pv.getTextPositionByRowCol(0, 9, 3);
      assertNotNull("Should return position", pos);
      assertEquals("Description", pos.getText());

      // invalid argument
      boolean raised = false;
      // Row 0 has only column 0, so asking for column 1 must fail through an assertion rather than
      // return null.
      try {
         pos = pv.getTextPositionByRowCol(0, 0, 1);
      } catch (AssertionFailedError ex) {
         // pass
         raised = true;
      }
      assertTrue("not failed", raised);
      // out of range argument
      raised = false;
      // Row 14 is beyond the rows the validator finds on page 0.
      try {
         pos = pv.getTextPositionByRowCol(0, 14, 0);
      } catch (AssertionFailedError ex) {
         // pass
         raised = true;
      }
      assertTrue("not failed", raised);
      // invalid page num
      raised = false;
      // Page index 1 lies past the pages of this document, so the lookup must fail as well.
      try {
         pos = pv.getTextPositionByRowCol(1, 0, 0);
      } catch (AssertionFailedError ex) {
         // pass
         raised = true;
      }
      assertTrue("not failed", raised);
   }

   /**
    * Concatenation is off here, so the grid matches the first block in testConcatenationDisabled:
    * row 0 is {"12345.", "REF"} and row 1 is {"12", "ENC"}.
    */
   public void testGetTextPosition() throws Exception {
      final String PDF_NAME = "com/lanvalix/fsc/destiny/util/pdfReader/data/splitspinelabels.pdf";
      String pdfURL = DestinyFileHelper.locateResource(getClass(), PDF_NAME);
      PdfValidator pv = new PdfValidator(pdfURL, false);
      // Physical lookup takes page, x, y in page coordinates; point (87, 761) on page 0 falls on
      // the "REF" text.
      PdfTextPosition pos = pv.getTextPositionByPhysical(0, 87, 761);
      assertNotNull("Should return position", pos);
      assertEquals(
            "REF",
            pos.getText());

      // Grab "ENC" by row and column

      pos = pv.getTextPositionByRowCol(0, 1, 1);
      assertNotNull("Should return position", pos);
      assertEquals(
            "ENC",
            pos.getText());

   }

   /**
    * Checks two data rows of one report with validateRows starting at rows 4 and 7. Row 4 ends
    * with the price "$4.43", while row 7 has "-" where the price belongs and one cell fewer before
    * it, so both the priced and the unpriced layout are covered.
    */
   public void testMissingPrice() throws Exception {
      final String PDF_NAME = "com/lanvalix/fsc/destiny/util/pdf/data/missingPrice.pdf";
      String pdfURL = DestinyFileHelper.locateResource(getClass(), PDF_NAME);
      PdfValidator pv = new PdfValidator(pdfURL, true);

      // fine with a price
      pv.validateRows(0, 4, new String[][] {
            {
                  "Est. Fine $0.05($0.05/day)*",
                  "9/5/2005",
                  "OHL SAFU",
                  "T 580628 [550Lamp\u00FD\u015FM]",
                  "Title Chasing the Rim\u00FD\u015FProbe",
                  "$4.43"
            }
      });

      // small fine with no price
      pv.validateRows(0, 7, new String[][] { {
            "9/5/2005",
            "EHWRAAPNML[548Fahrver]",
            "Title Readers digest complete Jello\u00FD\u015FRabbit manual",
            "-"
      } });
   }

   /**
    * The boolean constructor argument decides whether text split over neighbouring lines is
    * joined. With false, "12345." and "12" stay in separate rows; with true, the two rows collapse
    * into one row whose cells read "12345.12" and "REF ENC", with a space inserted between joined
    * words but none between the number parts.
    */
   public void testConcatenationDisabled() throws Exception {
      final String PDF_NAME = "com/lanvalix/fsc/destiny/util/pdfReader/data/splitspinelabels.pdf";

      String pdfURL = DestinyFileHelper.locateResource(getClass(), PDF_NAME);
      PdfValidator pv = new PdfValidator(pdfURL, false);
      pv.validateRows(0, 0, new String[][] { {
            "12345.",
            "REF"
      }, {
            "12",
            "ENC"
      } });

      // A new validator is needed because the flag is only passed at construction.
      pv = new PdfValidator(pdfURL, true);
      pv.validateRows(0, 0, new String[][] { {
            "12345.12",
            "REF ENC"
      } });
   }

   /**
    * The expected cell is a single run of escaped characters; extraction must yield exactly this
    * sequence, case pairs included, for the row to pass.
    */
   public void testTurkishSupport() throws Exception {
      final String PDF_NAME = "com/lanvalix/fsc/destiny/util/pdfReader/data/turkish.pdf";
      String pdfURL = DestinyFileHelper.locateResource(getClass(), PDF_NAME);
      PdfValidator validator = new PdfValidator(pdfURL);
      validator.validateRows(0, 0, new String[][] { {
            "\u00E2\u00C2\u00E7\u00C7\u011F\u011E\u00EE\u00CE\u0131\u0130\u00F6\u00D6\u015F\u015E\u00FB\u00DB\u00FC\u00DC"
      } });
   }

   /**
    * The four expected entries line up with rows 0 to 3 counted from the start row, so the header
    * cells are compared with row 3; the two null entries in between stand for rows 1 and 2.
    */
   public void testIdentityHSupport() throws Exception {
      final String PDF_NAME = "com/lanvalix/fsc/destiny/util/pdfReader/data/sampleIdentityHReport.pdf";
      String pdfURL = DestinyFileHelper.locateResource(getClass(), PDF_NAME);
      PdfValidator validator = new PdfValidator(pdfURL);
      validator.validateRows(0, 0, new String[][] {
            {
                  "Checked Out / Overdue Materials & Unpaid Fines"
            },
            null, // no column
            null, // no column
            {
                  "Library Materials",
                  "Due",
                  "Call Num.",
                  "Barcode",
                  "Title",
                  "Price"
            }
      });
   }

   /**
    * validatePage checks the page from its first row. An embedded image is expected as the literal
    * cell text "[[IMAGE]]", here sharing row 2 with the barcode text.
    */
   public void testEmbeddedJpg() throws Exception {
      final String PDF_NAME = "com/lanvalix/fsc/destiny/util/pdfReader/data/encodedJpg.pdf";
      String pdfURL = DestinyFileHelper.locateResource(getClass(), PDF_NAME);
      PdfValidator validator = new PdfValidator(pdfURL);
      validator.validatePage(0, new String[][] {
            {
                  "DTEPJCHWPW"
            },
            {
                  "*TAYWXRRCFFMGF"
            },
            {
                  "TAYWXRRCFFMGF",
                  "[[IMAGE]]"
            },
            {
                  "Dunmore, Victor"
            },
            {
                  "DTEPJCHWPW"
            },
            {
                  "*P1000111*"
            },
            {
                  "P 1000111"
            },
            {
                  "User, Super"
            }
      });
   }

   /**
    * Each data row is followed by its own image row, so the four assets give eight rows between
    * the header and the footer; one image row appears per asset regardless of the image format.
    */
   public void testAllFormatImagesJpgJpegGifPng() throws Exception {
      final String PDF_NAME = "com/lanvalix/fsc/destiny/util/pdfReader/data/multiple.pdf";
      String pdfURL = DestinyFileHelper.locateResource(getClass(), PDF_NAME);
      PdfValidator validator = new PdfValidator(pdfURL);
      // The first row expects the title plus a null second cell, so a row with a different second
      // cell fails here.
      validator.validatePage(0, new String[][] {
            {
                  "In-Progress Inventory", null
            },
            {
                  "Items unaccounted for in Inventory for Aaron",
                  "Unaccounted for:",
                  "4"
            },
            {
                  "Location:",
                  "Unspecified",
                  "Unaccounted for:",
                  "4"
            },
            {
                  "Asset Name",
                  "Barcode",
                  "Home Location",
                  "Status (Checked Out To)",
                  "Custodian"
            },
            {
                  "AAA",
                  "MWKUTNKOGX",
                  "Available",
                  "Principal"
            },
            {
                  "[[IMAGE]]"
            },
            {
                  "BBB",
                  "ARPTOPNQYGI",
                  "Available",
                  "Principal"
            },
            {
                  "[[IMAGE]]"
            },
            {
                  "CCC",
                  "FMRQLDIPXRQD",
                  "Available",
                  "Principal"
            },
            {
                  "[[IMAGE]]"
            },
            {
                  "DDD",
                  "WNDMYWUODV",
                  "Available",
                  "Principal"
            },
            {
                  "[[IMAGE]]"
            },
            {
                  "Report generated on 2/7/2006 9:40 AM", "Page 1 of", "1"
            }
      });
   }

   /**
    * Font rows are checked from row 0 with validateFontRows, which compares font names where
    * validateRows compares text.
    */
   public void testRealFontNamesPopulated() throws Exception {
      /** we expect a font for each column and then for the row as a whole. */
      final String PDF_NAME = "com/lanvalix/fsc/destiny/util/pdfReader/data/fontNames.pdf";

      // The first four rows expect three names each and the last four one name each; the sequence
      // Arial-BoldMT, ArialMT, AdvC39b, Arial-BoldMT appears once in each group.
      final String[][] EXPECTED_FONTS = {
            {
                  "Arial-BoldMT",
                  "Arial-BoldMT",
                  "Arial-BoldMT"
            },
            {
                  "ArialMT",
                  "ArialMT",
                  "ArialMT"
            },
            {
                  "AdvC39b",
                  "AdvC39b",
                  "AdvC39b"
            },
            {
                  "Arial-BoldMT",
                  "Arial-BoldMT",
                  "Arial-BoldMT"
            },
            { "Arial-BoldMT" },
            { "ArialMT" },
            { "AdvC39b" },
            { "Arial-BoldMT" }
      };

      String pdfURL = DestinyFileHelper.locateResource(getClass(), PDF_NAME);
      PdfValidator validator = new PdfValidator(pdfURL);

      validator.validateFontRows(0, 0, EXPECTED_FONTS);
   }

   /**
    * A title cell that wraps inside its column must come back as one cell. "The art of drying
    * plants andflowers." shows the wrapped lines being joined with no space between them.
    */
   public void testWrappedColumn() throws Exception {
      final String PDF_NAME = "com/lanvalix/fsc/destiny/util/pdfReader/data/wrappedColumn.pdf";
      String pdfURL = DestinyFileHelper.locateResource(getClass(), PDF_NAME);
      PdfValidator validator = new PdfValidator(pdfURL);
      validator.validatePage(0, new String[][] {
            {
                  "Overdue Materials & Unpaid Fines Notice"
            }, {
                  "Test Site 9/23/02 09:24:39 BWLCE", "9/22/2002"
            }, {
                  "Peter Dunmore"
            }, {
                  "Barcode: P 89312"
            }, {
                  "Dear Peter Dunmore:"
            }, {
                  "The following items are overdue. Please return them as soon as possible."
            },
            {
                  "Overdue Materials"
            }, {
                  "Due", "Call Num.", "Barcode", "Title"
            }, {
                  "09/22/02", "635.9663 SQU", "T 5982",
                  "The art of drying plants andflowers."
            }, {
                  "09/22/02", "<b>BRO</b>ALFRED", "36164000370926",
                  "King Alfred the Great"
            }, {
                  "09/22/02", "CAS 815 Grev.1 Pt.I", "T 6034",
                  "Great American speeches : Volume one, 1775-1896."
            }, {
                  "09/22/02", "CAS FAC 370.973 Cet", "T 6053",
                  "Schools in the 21st century."
            }, {
                  "09/22/02", "FIC REF 082.36 AT", "T 34864", "Dances with wolves"
            }, {
                  "5 Items Overdue"
            }, {
                  "Page 1", "of 1"
            }
      });

      // Row 9 counts from the title in row 0 to the second item row, and column 1 is its call
      // number, so the markup text "<b>BRO</b>ALFRED" is also checked on its own with
      // validatePdfCellContains.
      validator.validatePdfCellContains(0, 9, 1, "<b>BRO</b>ALFRED");
   }

   /**
    * Notes such as "Damaged" and "Refund", printed between fine rows, are expected as separate
    * single-cell rows, so the three fine rows do not absorb them.
    */
   public void testInterleavedRows() throws Exception {
      final String PDF_NAME = "com/lanvalix/fsc/destiny/util/pdfReader/data/interleavedRows.pdf";
      String pdfURL = DestinyFileHelper.locateResource(getClass(), PDF_NAME);
      PdfValidator validator = new PdfValidator(pdfURL);
      validator.validatePage(0, new String[][] {
            {
                  "Overdue Materials & Unpaid Fines"
            }, {
                  "Test Site 9/20/02 14:46:09 BJYQG", "9/22/2002"
            }, {
                  "Wal Phed"
            }, {
                  "Barcode: P 187923"
            }, {
                  "Dear Wal Phed:"
            }, {
                  "The following items are overdue. Please return them as soon as possible."
            },
            {
                  "Unpaid Fines & Refunds"
            }, {
                  "Fine", "Call Num.", "Barcode", "Title", "Amount"
            }, {
                  "09/20/02", "FIC RJ", "T 1", "Masterboys", "$1.00"
            }, {
                  "09/20/02", "FIC RJ", "T 2", "Masterboys", "$5.00"
            }, {
                  "Damaged"
            }, {
                  "09/20/02", "FIC RJ", "T 3", "Masterboys", "$4.00"
            }, {
                  "Refund"
            }, {
                  "Total: $10.00"
            }, {
                  "Page 1", "of 1"
            }
      });

   }

   /**
    * PdfTextPosition takes x, y, a third value and the text. Positions with y 2 and y 3 yield two
    * rows before any align(), so adding does not merge rows even one unit apart.
    */
   public void testGridAddsRows() throws Exception {
      DestinyStripper.MyTextGrid grid = new DestinyStripper.MyTextGrid();
      PdfTextPosition pos = new PdfTextPosition(2, 2, 14, "Fred");
      grid.addPosition(pos);
      // should have added a row
      assertEquals(1, grid.rowCount());

      pos = new PdfTextPosition(2, 3, 14, "Fred");
      grid.addPosition(pos);
      assertEquals(2, grid.rowCount());
   }

   /**
    * findRow accepts the position itself and finds the row created for its y value.
    */
   public void testGridFindSameRow() throws Exception {
      DestinyStripper.MyTextGrid grid = new DestinyStripper.MyTextGrid();
      PdfTextPosition pos = new PdfTextPosition(2, 2, 14, "Fred");
      grid.addPosition(pos);

      assertEquals(1, grid.rowCount());
      DestinyStripper.MyRow row = (DestinyStripper.MyRow) grid.findRow(pos);
      assertNotNull("no row", row);
   }

   /**
    * Both texts share y 2 but arrive with x 100 before x 2.
    */
   public void testGridAddTwoTextsToRowIsSorted() throws Exception {
      DestinyStripper.MyTextGrid grid = new DestinyStripper.MyTextGrid();
      // add one out of order
      PdfTextPosition pos = new PdfTextPosition(100, 2, 14, "Fred");
      grid.addPosition(pos);
      pos = new PdfTextPosition(2, 2, 14, "Fred2");
      grid.addPosition(pos);

      // This overload of findRow takes the y value as an Integer key.
      DestinyStripper.MyRow row = (DestinyStripper.MyRow) grid
            .findRow(new Integer(2));
      assertNotNull("no row", row);
      assertEquals(2, row.size());

      // The row iterator yields x keys, and get(x) returns the position stored under that key;
      // iteration must be in ascending x even though x 100 was added first.
      Iterator i = row.iterator();

      Integer xPos = (Integer) i.next();
      pos = (PdfTextPosition) row.get(xPos);
      // should not be out of order
      assertEquals(2, pos.getX());

      xPos = (Integer) i.next();
      pos = (PdfTextPosition) row.get(xPos);
      assertEquals(100, pos.getX());

   }

   /**
    * Different y values give two rows holding one position each, keyed by their x values 100 and
    * 2.
    */
   public void testGridAddTwoTextsRowToRowIsSorted() throws Exception {
      DestinyStripper.MyTextGrid grid = new DestinyStripper.MyTextGrid();
      // add one out of order
      PdfTextPosition pos = new PdfTextPosition(100, 2, 14, "Fred");
      grid.addPosition(pos);
      pos = new PdfTextPosition(2, 3, 14, "Fred2");
      grid.addPosition(pos);

      DestinyStripper.MyRow row = (DestinyStripper.MyRow) grid
            .findRow(new Integer(2));
      assertNotNull("no row", row);
      assertEquals(1, row.size());

      pos = (PdfTextPosition) row.get(new Integer(100));
      assertEquals(100, pos.getX());

      row = (DestinyStripper.MyRow) grid.findRow(new Integer(3));
      assertNotNull("no row", row);
      assertEquals(1, row.size());

      pos = (PdfTextPosition) row.get(new Integer(2));
      assertEquals(2, pos.getX());
   }

   /**
    * renderAsText emits rows from the largest y down and cells by ascending x. Here y 3 holds x 2
    * "Fred2" and x 3 "Fred3", and y 2 holds x 100 "Fred", so row 0 is {"Fred2", "Fred3"} and row 1
    * is {"Fred"}.
    */
   public void testRenderer() throws Exception {
      DestinyStripper.MyTextGrid grid = new DestinyStripper.MyTextGrid();
      // add one out of order
      PdfTextPosition pos = new PdfTextPosition(100, 2, 14, "Fred");
      grid.addPosition(pos);
      pos = new PdfTextPosition(2, 3, 14, "Fred2");
      grid.addPosition(pos);
      pos = new PdfTextPosition(3, 3, 14, "Fred3");
      grid.addPosition(pos);

      String[][] text = grid.renderAsText();

      assertEquals("Fred2", text[0][0]);
      assertEquals("Fred3", text[0][1]);
      assertEquals("Fred", text[1][0]);
   }

   /**
    * After align(), rows at y 2 and y 7 merge into one, and its cells sort by x: "Fred2" at x 2
    * comes before "Fred" at x 100.
    */
   public void testRendererAfterAlignment() throws Exception {
      DestinyStripper.MyTextGrid grid = new DestinyStripper.MyTextGrid();
      // add one out of order
      PdfTextPosition pos = new PdfTextPosition(100, 2, 14, "Fred");
      grid.addPosition(pos);
      pos = new PdfTextPosition(2, 7, 14, "Fred2");
      grid.addPosition(pos);
      grid.align();

      String[][] text = grid.renderAsText();

      // merges 2 rows into one
      assertEquals("Invalid number of rows", 1, text.length);

      assertEquals("Fred2", text[0][0]);
      assertEquals("Fred", text[0][1]);
   }

   /**
    * Pairs five apart in y (5 and 10, 100 and 105) merge, while the 90-unit gap between 10 and 100
    * keeps two rows. The higher pair renders first, ordered by x: "Fred4" at x 10 before "Fred3"
    * at x 20.
    */
   public void testRendererAfterAlignmentLeavesHonorsTolerance()
         throws Exception {
      DestinyStripper.MyTextGrid grid = new DestinyStripper.MyTextGrid();
      // add one out of order
      PdfTextPosition pos = new PdfTextPosition(100, 5, 14, "Fred");
      grid.addPosition(pos);
      pos = new PdfTextPosition(2, 10, 14, "Fred2");
      grid.addPosition(pos);
      pos = new PdfTextPosition(20, 100, 14, "Fred3");
      grid.addPosition(pos);
      pos = new PdfTextPosition(10, 105, 14, "Fred4");
      grid.addPosition(pos);
      grid.align();

      String[][] text = grid.renderAsText();

      // merges 4 rows into two
      assertEquals("Invalid number of rows", 2, text.length);
      int rowIdx = 0;
      assertEquals("Fred4", text[rowIdx][0]);
      assertEquals("Fred3", text[rowIdx][1]);
      rowIdx = 1;
      assertEquals("Fred2", text[rowIdx][0]);
      assertEquals("Fred", text[rowIdx][1]);
   }

   /**
    * The path is passed to the constructor as it stands, not through locateResource. Both the
    * spaced and the unspaced title pass against the same row, so the comparison ignores
    * whitespace.
    */
   public void testWhitespaceIsRemoved() throws Exception {
      PdfValidator pv = new PdfValidator(PDF_NAME_THREELINETITLE);
      pv
            .validateRows(
                  0,
                  0,
                  new String[][] { {
                        "Checked Out / Overdue Materials & Unpaid Fines"
                  } });

      pv.validateRows(0, 0, new String[][] { {
            "CheckedOut/OverdueMaterials&UnpaidFines"
      } });
   }

   /**
    * Each patron block repeats the table header row, so the header appears four times. The footer
    * is split into three cells "1", "of", "1", unlike the footer layout in
    * testAllFormatImagesJpgJpegGifPng.
    */
   public void testJasperReports050FormatPdf() throws Exception {
      String pdfURL = DestinyFileHelper.locateResource(getClass(),
            PDF_NAME_JASPERREPORTS_050);
      PdfValidator pv = new PdfValidator(pdfURL);
      pv.validatePage(0, new String[][] {
            {
                  "Overdue Materials"
            },
            {
                  "Test Site Moleiod 105767766962586"
            },
            {
                  "Carver, Tom",
                  "P 6"
            },
            {
                  "Checked Out / Overdue",
                  "Due",
                  "Call Num.",
                  "Barcode",
                  "Title"
            },
            {
                  "05/09/03",
                  "T 256",
                  "Mary Lou's skull."
            },
            {
                  "Bristow, Nora",
                  "P 11"
            },
            {
                  "Checked Out / Overdue",
                  "Due",
                  "Call Num.",
                  "Barcode",
                  "Title"
            },
            {
                  "06/17/03",
                  "324.2092Wri",
                  "T 12395",
                  "Political leadership in America"
            },
            {
                  "06/17/03",
                  "YA FIC TAY",
                  "36164000131872",
                  "Roll of Thunder, hear my cry"
            },
            {
                  "Whitlock, Dan",
                  "P 1"
            },
            {
                  "Checked Out / Overdue",
                  "Due",
                  "Call Num.",
                  "Barcode",
                  "Title"
            },
            {
                  "06/28/03",
                  "567.9/1 WIL",
                  "T 19767",
                  "The riddle of the dinosaur"
            },
            {
                  "06/28/03",
                  "999.999",
                  "T 19232",
                  "Cowboys of the Americas"
            },
            {
                  "06/28/03",
                  "DAN J 567.9PIE",
                  "T 19287",
                  "ABC dinosaurs : and other prehistoric creatures"
            },
            {
                  "Whitlock, Greta Mae",
                  "P 2"
            },
            {
                  "Checked Out / Overdue",
                  "Due",
                  "Call Num.",
                  "Barcode",
                  "Title"
            },
            {
                  "06/18/03",
                  "92920973",
                  "T 361",
                  "The Finger."
            },
            {
                  "Report generated on 7/8/2003 10:22 AM",
                  "1",
                  "of",
                  "1"
            }
      });
   }

   /**
    * The JasperReports sample must report landscape and the barcode sample portrait, and in each
    * case the other check must report the opposite.
    */
   public void testIsPortaitIsLandscapeWorks() throws Exception {

      String pdfURL = DestinyFileHelper.locateResource(getClass(),
            PDF_NAME_JASPERREPORTS_050);
      PdfValidator pv = new PdfValidator(pdfURL);
      assertTrue(pv.isLandscape());
      assertFalse(pv.isPortrait());

      final String PORTRAIT = "com/lanvalix/fsc/destiny/util/pdf/data/unicodeBarcodeFont.pdf";
      pdfURL = DestinyFileHelper.locateResource(getClass(), PORTRAIT);
      pv = new PdfValidator(pdfURL);
      assertFalse(pv.isLandscape());
      assertTrue(pv.isPortrait());
   }

   /**
    * The long title in the first data row is expected in one cell. It is followed by a row of four
    * null cells, and an earlier one-null row stands for the blank line after the title.
    */
   public void testThreeLineTitlePdf() throws Exception {
      String pdfURL = DestinyFileHelper.locateResource(getClass(),
            PDF_NAME_THREELINETITLE);
      PdfValidator pv = new PdfValidator(pdfURL);
      pv.validatePage(0, new String[][] { {
            "Checked Out / Overdue Materials & Unpaid Fines"
      },
            // newline
            {
                  (String) null
            },
            // user info
            {
                  "Administrator, Site", "SITEADMIN"
            },
            // table headers
            {
                  "Library Materials", "Due", "Call Num.", "Barcode", "Title"
            },
            // first row
            {
                  "9/16/2005",
                  "Test",
                  "T 1",
                  "psum dolor sit amet, consectetuer adipiscing elit, sed diam nonummy nibh euismod tincidunt ut laoreet dolore magna aliquam erat volutpat. Ut wisi enim"
            }, {
                  null, null, null, null
            }
      });

   }

   public void testJasperReportsCopyBarcodeStaggeredSitename() throws Exception {
      // This pdf has page markers that cause problems between rows
      String pdfURL = DestinyFileHelper.locateResource(getClass(),
            PDF_NAME_STAGGERED);
      // Row 2 expects a single null cell, and row 4 holds the site name twice, once per column.
      PdfValidator pv = new PdfValidator(pdfURL);
      pv.validateRows(0, 0, new String[][] { {
            "AABalling 10595960101718"
      }, {
            "FIC 866000Victor Halloway   When I Was a Kid I W"
      }, {
            (String) null
      }, {
            "RLKIKIIHPO"
      }, {
            "AABalling 10595960101718",
            "AABalling 10595960101718"
      }
      });
   }

   /**
    * A leading "^" asks validateRow to match the cell by prefix: the full text and the shorter
    * "AABalling 105959601" both pass.
    */
   public void testStartsWithHandling() throws Exception {
      String pdfURL = DestinyFileHelper.locateResource(getClass(),
            PDF_NAME_STAGGERED);
      PdfValidator pdf = new PdfValidator(pdfURL);
      pdf.validateRow(0, 0, new String[] { "^AABalling 10595960101718" });
      pdf.validateRow(0, 0, new String[] { "^AABalling 105959601" });

      boolean raised = false;
      // A prefix that differs in its first characters must fail.
      try {
         pdf.validateRow(0, 0, new String[] { "^QQBalling 10595960101718" });
      } catch (AssertionFailedError err) {
         // must come here
         raised = true;
      }
      assertTrue("Should not be here.", raised);

      raised = false;
      // A prefix longer than the cell text, with "XYZ" appended, must also fail.
      try {
         pdf.validateRow(0, 0, new String[] { "^AABalling 10595960101718XYZ" });
      } catch (AssertionFailedError err) {
         // must come here
         raised = true;
      }
      assertTrue("Should not be here.", raised);

      try {
         pdf.validateRow(0, 0, new String[] { "^AABalling 105959601" });
         fail("Should not be here.");
      } catch (AssertionFailedError err) {
         // must come here
      }
   }

   /**
    * Configures logging with debug output on, then hands this class name to DestinyTestRunner.
    */
   public static void main(String[] args) {
      DestinyConfigurator.configure();
      DestinyConfigurator.showDebug();
      String[] testCaseName = { PdfValidatorTest.class.getName() };
      DestinyTestRunner.main(testCaseName);
   }

   /**
    * The suite comes from getSpecificTestMethods for this class. The freshly built TestSuite holds
    * no tests, so countTestCases() is below one and that branch is taken whatever the test_type
    * property holds.
    */
   public static Test suite() {
      DestinyConfigurator.configure();
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      if ((testType != null) || (newSuite == null)
            || (newSuite.countTestCases() < 1)) {
         newSuite = getSpecificTestMethods(PdfValidatorTest.class);
      }
      return newSuite;
   }
}
