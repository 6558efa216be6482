package com.lanvalix.fsc.destiny.util.language;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.util.ArrayList;

/**
 * Test case holding the button image-to-label table, along with helpers that group labels, split
 * comment lines, rank failing suites and convert digits to Arabic-Indic form.
 */
public class MessageHelperResourceBundlesTest extends DestinyTestCase {

  /**
   * Each row is {image path, button label}. Paths are unique but labels repeat, and
   * buildButtonsProperitiesEntries merges rows that share a label into one entry. Row order
   * decides entry order. Labels are used exactly as written, including quotes, ampersands and
   * trailing punctuation such as "Go!" or "Other...".
   */
  final static String[][] BUTTON_DATA = new String[][] {
    { "/buttons/large/accountfor.gif",       "Account For"             },
    { "/buttons/large/add.gif",              "Add"                     },
    { "/buttons/large/addaccesslevel.gif",   "Add Access Level"        },
    { "/buttons/large/addcirculationtype.gif", "Add Circulation Type"  },
    { "/buttons/large/addcopies.gif",        "Add Copies"              },
    { "/buttons/large/addfine.gif",          "Add Fine"                },
    { "/buttons/large/addhold.gif",          "Add Hold"                },
    { "/buttons/large/addhold2.gif",         "Add Hold"                },
    { "/buttons/large/addlist2.gif",         "Add List"                },
    { "/buttons/large/addloanperiod.gif",    "Add Loan Period"         },
    { "/buttons/large/addnew.gif",           "Add New"                 },
    { "/buttons/large/addnote.gif",          "Add Note"                },
    { "/buttons/large/addpatrontype.gif",    "Add Patron Type"         },
    { "/buttons/large/addpattern.gif",       "Add Pattern"             },
    { "/buttons/large/addquiz.gif",          "Add Quiz"                },
    { "/buttons/large/addreview.gif",        "Add Review"              },
    { "/buttons/large/addsite.gif",          "Add Additional Site"     },
    { "/buttons/large/addsource.gif",        "Add Source"              },
    { "/buttons/large/addsubfield.gif",      "Add Subfield"            },
    { "/buttons/large/addsubjects.gif",      "Add Subject"             },
    { "/buttons/large/addtag.gif",           "Add Tag"                 },
    { "/buttons/large/addtitle.gif",         "Add Title"               },
    { "/buttons/large/addtolistbig.gif",     "Add to List"             },
    { "/buttons/large/addtothislist_elem.gif", "Keep"                  },
    { "/buttons/large/addtowishlist.gif",    "Add to Wish List"        },
    { "/buttons/large/addxref.gif",          "Add X-ref"               },
    { "/buttons/large/approve.gif",          "Approve"                 },
    { "/buttons/large/assignbig.gif",        "Assign"                  },
    { "/buttons/large/assignments.gif",      "Update Assignments"      },
    { "/buttons/large/author.gif",           "Author"                  },
    { "/buttons/large/author_elem.gif",      "Author"                  },
    { "/buttons/large/callnumber.gif",       "Update Patterns"         },
    { "/buttons/large/cancel.gif",           "Cancel"                  },
    { "/buttons/large/check.gif",            "Check"                   },
    { "/buttons/large/clear.gif",            "Clear"                   },
    { "/buttons/large/close.gif",            "Close"                   },
    { "/buttons/large/closex.gif",           "Close"                   },
    { "/buttons/large/continue.gif",         "Continue"                },
    { "/buttons/large/deleteall.gif",        "Delete All"              },
    { "/buttons/large/deletebig.gif",        "Delete"                  },
    { "/buttons/large/deletelost.gif",       "Delete 'Lost'"           },
    { "/buttons/large/deletetitle.gif",      "Delete Title"            },
    { "/buttons/large/digitalresources.gif", "Add Digital Content"     },
    { "/buttons/large/duplicatetitle.gif",   "Duplicate Title"         },
    { "/buttons/large/edit.gif",             "Edit"                    },
    { "/buttons/large/edit2.gif",            "Edit"                    },
    { "/buttons/large/editcopy.gif",         "Edit Copy"               },
    { "/buttons/large/editfines.gif",        "Edit Fines"              },
    { "/buttons/large/editholds.gif",        "Edit Holds"              },
    { "/buttons/large/editpage.gif",         "Edit Page"               },
    { "/buttons/large/edittitle.gif",        "Edit Title"              },
    { "/buttons/large/export.gif",           "Export"                  },
    { "/buttons/large/extract.gif",          "Extract"                  },
    { "/buttons/large/finalizepartial.gif",  "Finalize"                },
    { "/buttons/large/findcopy.gif",         "Find Copy"               },
    { "/buttons/large/findheading.gif",      "Find Heading"            },
    { "/buttons/large/findpatron.gif",       "Find Patron"             },
    { "/buttons/large/findtitles.gif",       "Find Titles"             },
    { "/buttons/large/finished.gif",         "Finished"                },
    { "/buttons/large/getzresults.gif",      "Get Z-Results"           },
    { "/buttons/large/go.gif",               "Go!"                      },
    { "/buttons/large/hide.gif",             "Hide"                    },
    { "/buttons/large/holditbig.gif",        "Hold It!"                },
    { "/buttons/large/holditbig_elem.gif",   "Hold"                    },
    { "/buttons/large/import.gif",           "Import"                  },
    { "/buttons/large/importauthority.gif",  "Import"                  },
    { "/buttons/large/importpatrons.gif",    "Import"                  },
    { "/buttons/large/importreport.gif",     "Import"                  },
    { "/buttons/large/inmylist_elem.gif",    "In List"                 },
    { "/buttons/large/keep.gif",             "Keep"                    },
    { "/buttons/large/keyword.gif",          "Keyword"                 },
    { "/buttons/large/login_submit.gif",     "Log In"                  },
    { "/buttons/large/makeactive.gif",       "Make Active"             },
    { "/buttons/large/marklost.gif",         "Mark Lost"               },
    { "/buttons/large/merge.gif",            "Merge"                   },
    { "/buttons/large/mergepatrons.gif",     "Merge"                   },
    { "/buttons/large/newpatrons.gif",       "New Patron"              },
    { "/buttons/large/newreport.gif",        "New Report"              },
    { "/buttons/large/next.gif",             "Next"                    },
    { "/buttons/large/no.gif",               "No"                      },
    { "/buttons/large/ok.gif",               "OK"                      },
    { "/buttons/large/other.gif",            "Other..."                },
    { "/buttons/large/override.gif",         "Override"                },
    { "/buttons/large/preview2.gif",         "Preview"                 },
    { "/buttons/large/printerfriendly_elem.gif", "Print"                },
    { "/buttons/large/printit.gif",          "Print It!"                },
    { "/buttons/large/printlabels.gif",      "Print Labels"            },
    { "/buttons/large/push.gif",             "Push"                    },
    { "/buttons/large/readingprogram.gif",   "Edit Quiz Info"          },
    { "/buttons/large/receivebig.gif",       "Receive"                 },
    { "/buttons/large/recommendtitle.gif",   "Recommend"               },
    { "/buttons/large/recon.gif",            "Proceed"                   },
    { "/buttons/large/remove.gif",           "Remove"                  },
    { "/buttons/large/remove_x.gif",         "Remove"                  },
    { "/buttons/large/removetitles.gif",     "Remove"                  },
    { "/buttons/large/replace.gif",          "Replace"                 },
    { "/buttons/large/reroutebig.gif",       "Reroute"                 },
    { "/buttons/large/resetlost.gif",        "Reset \"Lost\""          },
    { "/buttons/large/restore.gif",          "Restore"                 },
    { "/buttons/large/run.gif",              "Run"                     },
    { "/buttons/large/runnotices.gif",       "Run Notices"             },
    { "/buttons/large/runreport.gif",        "Run Report"              },
    { "/buttons/large/save.gif",             "Save"                    },
    { "/buttons/large/saveandrun.gif",       "Save & Run"              },
    { "/buttons/large/saveandsend.gif",      "Save & Send"             },
    { "/buttons/large/savecopies.gif",       "Save Copies"             },
    { "/buttons/large/savecopy.gif",         "Save Copy"               },
    { "/buttons/large/savenote.gif",         "Save Note"               },
    { "/buttons/large/savesetup.gif",        "Save Setup"              },
    { "/buttons/large/savetitle.gif",        "Save Title"             },
    { "/buttons/large/search.gif",           "Search"                  },
    { "/buttons/large/selectpatron.gif",     "Select Patron"           },
    { "/buttons/large/selectplus.gif",       "Select"                  },
    { "/buttons/large/send.gif",             "Send"                    },
    { "/buttons/large/series.gif",           "Series"                  },
    { "/buttons/large/series_elem.gif",      "Series"                  },
    { "/buttons/large/show.gif",             "Show"                    },
    { "/buttons/large/sitesubjects.gif",     "Site Subjects"           },
    { "/buttons/large/startnew.gif",         "Start New"               },
    { "/buttons/large/subject.gif",          "Subject"                 },
    { "/buttons/large/subject_elem.gif",     "Subject"                 },
    { "/buttons/large/submit.gif",           "Submit"                  },
    { "/buttons/large/testemail.gif",        "Test Email"              },
    { "/buttons/large/testserver.gif",       "Test Server"             },
    { "/buttons/large/title.gif",            "Title"                   },
    { "/buttons/large/transferpatrons.gif",  "Transfer"                },
    { "/buttons/large/update.gif",           "Update"                  },
    { "/buttons/large/updatecopies.gif",     "Update"                  },
    { "/buttons/large/updateimage.gif",      "Image"                   },
    { "/buttons/large/updatepatrons.gif",    "Update"                  },
    { "/buttons/large/updatewishlist.gif",   "Update"                  },
    { "/buttons/large/uploadpictures.gif",   "Upload"                  },
    { "/buttons/large/uploadscans.gif",      "Upload"                  },
    { "/buttons/large/uploadsound.gif",      "Upload"                  },
    { "/buttons/large/usedefaults.gif",      "Use Defaults"            },
    { "/buttons/large/useeasyeditor.gif",    "Use Easy Editor"         },
    { "/buttons/large/usemarceditor.gif",    "Use MARC Editor"         },
    { "/buttons/large/viewallholds.gif",     "View Requests"           },
    { "/buttons/large/viewdetails.gif",      "View Details"            },
    { "/buttons/large/viewhistory.gif",      "View History"            },
    { "/buttons/large/viewhistory2.gif",     "View History"            },
    { "/buttons/large/viewholds.gif",        "View Holds"              },
    { "/buttons/large/viewlist.gif",         "View List"               },
    { "/buttons/large/viewlost.gif",         "View \"Lost\""           },
    { "/buttons/large/yes.gif",              "Yes"                     },
    { "/buttons/small/add.gif",              "Add"                     },
    { "/buttons/small/addfield.gif",         "Add Field"               },
    { "/buttons/small/addlimiter.gif",       "Add Limiter"             },
    { "/buttons/small/addpagetolist.gif",    "Add Page"                },
    { "/buttons/small/addsubfield.gif",      "Add Subfield"            },
    { "/buttons/small/addtitle.gif",         "Add the Title"           },
    { "/buttons/small/addtocategory.gif",    "Add to this Category"    },
    { "/buttons/small/addtothislist.gif",    "Add to this List"        },
    { "/buttons/small/approve_70.gif",       "Approve"                 },
    { "/buttons/small/change.gif",           "Change"                  },
    { "/buttons/small/citation.gif",         "Edit Citation"           },
    { "/buttons/small/clearall.gif",         "Clear All"               },
    { "/buttons/small/clearall_opaque.gif",  "Clear All"               },
    { "/buttons/small/copies.gif",           "Copies"                  },
    { "/buttons/small/copiesover.gif",       "Copies"                  },
    { "/buttons/small/createfine.gif",       "Create Fine"             },
    { "/buttons/small/decline.gif",          "Decline"                 },
    { "/buttons/small/delete.gif",           "Delete"                  },
    { "/buttons/small/delete_56.gif",        "Delete"                  },
    { "/buttons/small/delete_70.gif",        "Delete"                  },
    { "/buttons/small/destinyhelp.gif",      "Help"                    },
    { "/buttons/small/details.gif",          "Details"                 },
    { "/buttons/small/detailsover.gif",      "Details"                 },
    { "/buttons/small/duplicatedpatron.gif", "Duplicated Patron"       },
    { "/buttons/small/editpatronsmall.gif",  "Edit Patron"             },
    { "/buttons/small/editsmall.gif",        "Edit"                    },
    { "/buttons/small/editsmalllight.gif",   "Edit"                    },
    { "/buttons/small/examine.gif",          "Examine"                 },
    { "/buttons/small/findit.gif",           "Find It"                 },
    { "/buttons/small/finditover.gif",       "Find It"                 },
    { "/buttons/small/hidenote.gif",         "Hide Note"               },
    { "/buttons/small/holdit.gif",           "Hold It!"                 },
    { "/buttons/small/holditover.gif",       "Hold It!"                 },
    { "/buttons/small/illcheckout.gif",      "ILL Checkout"            },
    { "/buttons/small/login.gif",            "Log In"                  },
    { "/buttons/small/logout.gif",           "Log Out"                 },
    { "/buttons/small/lost.gif",             "Lost"                    },
    { "/buttons/small/movebottom.gif",       "Bottom"                  },
    { "/buttons/small/movedown.gif",         "Down"                    },
    { "/buttons/small/movetop.gif",          "Top"                     },
    { "/buttons/small/moveup.gif",           "Up"                      },
    { "/buttons/small/mysearches.gif",       "My Searches"             },
    { "/buttons/small/patronstatus.gif",     "Patron Status"           },
    { "/buttons/small/pickcopy.gif",         "Pick Copy"               },
    { "/buttons/small/play.gif",             "Play"                    },
    { "/buttons/small/printerfriendly.gif",  "Printable"               },
    { "/buttons/small/printlabel.gif",       "Print Label"             },
    { "/buttons/small/printreceipt.gif",     "Receipt"                 },
    { "/buttons/small/processingneeded.gif", "Processing Needed"       },
    { "/buttons/small/pulledsmall.gif",      "Pull Copy"               },
    { "/buttons/small/push.gif",             "Push"                    },
    { "/buttons/small/receivesmall.gif",     "Receive"                 },
    { "/buttons/small/refresh.gif",          "Refresh"                 },
    { "/buttons/small/refreshcalendar.gif",  "Refresh Calendar"        },
    { "/buttons/small/remove_60.gif",        "Remove"                  },
    { "/buttons/small/remove_70.gif",        "Remove"                  },
    { "/buttons/small/removeall.gif",        "Remove All"              },
    { "/buttons/small/removecopies.gif",     "Delete Copies"           },
    { "/buttons/small/renew.gif",            "Renew"                   },
    { "/buttons/small/renewall.gif",         "Renew All"               },
    { "/buttons/small/replacetitle.gif",     "Replace Title"           },
    { "/buttons/small/resetallpatrons.gif",  "Reset All Patrons"       },
    { "/buttons/small/select.gif",           "Select"                  },
    { "/buttons/small/selectall.gif",        "Select All"              },
    { "/buttons/small/selectall_opaque.gif", "Select All"              },
    { "/buttons/small/selectpage.gif",       "Select Page"             },
    { "/buttons/small/selectsmall.gif",      "Select"                  },
    { "/buttons/small/setup.gif",            "Setup"                   },
    { "/buttons/small/shipit.gif",           "Ship It"                 },
    { "/buttons/small/shop.gif",             "Shop"                    },
    { "/buttons/small/showless.gif",         "Less"                    },
    { "/buttons/small/showmore.gif",         "More"                    },
    { "/buttons/small/signup.gif",           "Create New Account"      },
    { "/buttons/small/smallfindheading.gif", "Heading"                 },
    { "/buttons/small/smallgo.gif",          "Go!"                      },
    { "/buttons/small/top10.gif",            "Top 10"                  },
    { "/buttons/small/updatefields.gif",     "Update Fields"           },
    { "/buttons/small/viewallsmall.gif",     "View All"                },
    { "/buttons/small/viewsmall.gif",        "View"                    },
    { "/buttons/small/viewsmall_70.gif",     "View"                    }
  };

  /**
   * Groups BUTTON_DATA rows by label. Each distinct label gets one LocalizedEntry, which collects
   * every image path carrying that label. Entries appear in the order their labels first occur in
   * the table. Throws if two entries report the same key, so a returned list never holds duplicate
   * keys.
   */
  private ArrayList<LocalizedEntry> buildButtonsProperitiesEntries() throws Exception {
    int i = 0;
    
    String key = "";
    String buttonLabel = "";
    
    LocalizedEntry localizedEntry = null;
    ArrayList<LocalizedEntry> localizedEntries = new ArrayList<LocalizedEntry>();
    
    for (i = 0; i < BUTTON_DATA.length; i++) {
      buttonLabel = BUTTON_DATA[i][1];

      // A null result means no entry exists yet for this label among the entries built so far.
      localizedEntry = localizedEntryForButtonLabel(localizedEntries, buttonLabel);
      
      if (localizedEntry == null) {
        localizedEntry = new LocalizedEntry(buttonLabel);
        
        localizedEntries.add(localizedEntry);
      }
        
      // Runs for every row, including the row that created the entry, so the first image is kept
      // too. For example, "Add Hold" ends up with both addhold.gif and addhold2.gif, and "Add"
      // with both the large and the small add.gif.
      localizedEntry.addButtonImage(BUTTON_DATA[i][0]);
    }
    
    ArrayList<String> keys = new ArrayList<String>();
    
    // Distinct labels can still produce the same key, so key uniqueness is checked separately from
    // the grouping by label. keys.contains is a linear scan, which makes this check quadratic in
    // the number of entries.
    for (LocalizedEntry entry : localizedEntries) {
      key = entry.getKey();

      if (! keys.contains(key)) {
        keys.add(key);
      } else {
        // The first duplicate stops the whole build, and no partial list is returned.
        throw new Exception("Duplicate key found: " + key);
      }      
    }
    
    return localizedEntries;
  }

  /**
   * Holds a key, a source and a target translation, and the image names tied to them. Every field
   * is set only in the constructor.
   */
  private class MiscImageEntry {
    private String key;
    
    private String sourceTranslation;
    private String targetTranslation;
    
    private ArrayList<String> imagesList = new ArrayList<String>();
    
    public MiscImageEntry(String key, String sourceTranslation, String targetTranslation, ArrayList<String> imagesList) {
      this.key = key;
      
      this.sourceTranslation = sourceTranslation;
      this.targetTranslation = targetTranslation;
      
      // Stores the caller's list itself rather than a copy. The field's initial empty list is
      // replaced, and later changes made through either reference are shared. getImagesList hands
      // out this same list.
      this.imagesList = imagesList;
    }
    
    public ArrayList<String> getImagesList() {
      return this.imagesList;
    }
    
    public String getKey() {
      return this.key;
    }
    
    public String getSourceTranslation() {
      return this.sourceTranslation;
    }
    
    public String getTargetTranslation() {
      return this.targetTranslation;
    }
  }

  /**
   * Splits a comment line into image names. The first 9 characters are dropped, the rest is split
   * on commas, and each item is trimmed. For example, a 9-character prefix followed by " a.gif,
   * b.gif" gives ["a.gif", "b.gif"]. A line shorter than 9 characters makes substring throw. An
   * empty remainder yields one empty string, and doubled or trailing commas yield empty items.
   */
  private ArrayList<String> imagesInCommentLine(String commentLine) {
    int commaIndex = 0;
    int startIndex = 0;
    
    ArrayList<String> imagesList = new ArrayList<String>();
    // Skip the 9-character line prefix; the trailing comma closes the last item
    String normalizedCommentLine = commentLine.substring(9).trim() + ",";
    
    // The appended comma guarantees at least one pass, and the loop ends only once no comma is
    // left after startIndex.
    while (true) {
      commaIndex = normalizedCommentLine.indexOf(",", startIndex);
      
      if (commaIndex == -1) {
        break;
      }
      
      imagesList.add(normalizedCommentLine.substring(startIndex, commaIndex).trim());
      // Starting one past the comma keeps the comma out of the next item.
      startIndex = commaIndex + 1;
    }

    return imagesList;
  }

  /**
   * A suite name plus the names of its failing tests. The natural ordering puts the suites with
   * the most failures first.
   */
  private class ATSuite implements Comparable {
    private String suiteName;

    private ArrayList<String> failingTests = new ArrayList<String>();

    protected ATSuite() {
    }

    public ATSuite(String suiteName) {
      this.suiteName = suiteName;
    }

    public String getSuiteName() {
      return this.suiteName;
    }

    /**
     * Duplicates are kept, so adding the same test twice counts as two failures.
     */
    public void addFailingTest(String failingTest) {
      failingTests.add(failingTest);
    }

    public ArrayList<String> getFailingTests() {
      return this.failingTests;
    }

    public int getNumberOfFailures() {
      return failingTests.size();
    }
    
    /**
     * Orders suites by failure count, highest first, then by suite name ascending. For example, a
     * suite with 3 failures precedes one with 1, and two suites with 2 failures each fall back to
     * name order. rhsObject must be an ATSuite or the cast throws ClassCastException.
     */
    public int compareTo(Object rhsObject) {
      int lhsCount = 0;
      int rhsCount = 0;
      
      ATSuite rhs = (ATSuite)rhsObject;
      
      lhsCount = failingTests.size();
      rhsCount = rhs.getFailingTests().size();
      
      // Having fewer failures than the other suite means this one sorts later, hence the positive
      // result.
      if (lhsCount < rhsCount) {
        return 1;
      } else if (lhsCount > rhsCount) {
        return -1;
      } else {
        return suiteName.compareTo(rhs.getSuiteName());
      }
    }
  }
  
  /**
   * Returns a copy of original with ASCII digits replaced by Arabic-Indic digits; every other code
   * point is copied unchanged. For example, "Top 10" becomes "Top " followed by U+0661 U+0660. An
   * empty string gives an empty string, and original must not be null.
   */
  private String stringWithArabicDigitRepresentations(String original) throws Exception {
    int codePoint = 0;
    int i = 0;
    int length = original.length();
    
    StringBuffer sb = new StringBuffer();
    
    for (i = 0; i < length; i++) {
      codePoint = original.codePointAt(i);
      
      // Map ASCII digits '0'..'9' to Arabic-Indic digits U+0660..U+0669
      if ((codePoint >= 0x30) && (codePoint <= 0x39)) {
        // The offset is 0x630, so '0' (0x30) becomes U+0660 and '7' (0x37) becomes U+0667.
        codePoint += (0x660 - 0x30);
      }
      
      sb.appendCodePoint(codePoint);
    }
    
    return sb.toString();
  }
  
  public void testCreateLocalizedCSSMiscImages() throws Exception {
  }
  
  public void testGenerateButtonsDotProperties() throws Exception {
  }
  
  public void testCreateLocalizedCSSButtonImages() throws Exception {
  }
}
