/*
 * Holds the fields of "svn info" output, parsed from its text lines, such as the array
 * SVNHelper.executeSVNCommand returns. The constructor matches each line against a fixed label
 * such as "Revision: " and stores the rest of the line as a string. Lines with no known label are
 * ignored, a label seen twice keeps its last value, and a field whose label never appears stays
 * null. Apart from setRepositoryUUID the setters are private, so the other fields change only
 * during construction.
 */
package com.lanvalix.fsc.commons.util.svn;

public class SvnInfoResponse
{
    /**
     * Each label includes its ": " separator, so the text after it is the bare value: "Revision:
     * 1234" gives "1234".
     */
    private static final String LAST_CHANGED_DATE = "Last Changed Date: ";

    private static final String LAST_CHANGED_REV = "Last Changed Rev: ";

    private static final String LAST_CHANGED_AUTHOR = "Last Changed Author: ";

    private static final String SCHEDULE = "Schedule: ";

    private static final String NODE_KIND = "Node Kind: ";

    private static final String REVISION = "Revision: ";

    private static final String REPOSITORY_UUID = "Repository UUID: ";

    private static final String REPOSITORY_ROOT = "Repository Root: ";

    private static final String URL = "URL: ";

    private static final String PATH = "Path: ";

    /**
     * Every field is raw text as printed, numbers and dates included, and stays null unless a line
     * with its label is parsed.
     */
    private String path;
    private String url;
    private String repositoryRoot;
    private String repositoryUUID;
    private String revision;
    private String nodeKind;
    private String schedule;
    private String lastChangedAuthor;
    private String lastChangedRevision;
    private String lastChangedDate;

    /**
     * Reached through this() in the public constructor.
     */
    @SuppressWarnings("unused")
    private SvnInfoResponse()
    {
    }

    public SvnInfoResponse(String[] lines)
    {
        this();
        // Matching is case-sensitive and starts at the first character, so a line with leading
        // spaces or other case sets nothing. No label is a prefix of another, so the order of the
        // branches never changes which field a line fills.
        for (String line : lines)
        {
            if (line.startsWith(PATH))
            {
                setPath(line.substring(PATH.length()));
            }
            else if (line.startsWith(URL))
            {
                setUrl(line.substring(URL.length()));
            }
            else if (line.startsWith(REPOSITORY_ROOT))
            {
                setRepositoryRoot(line.substring(REPOSITORY_ROOT.length()));
            }
            else if (line.startsWith(REPOSITORY_UUID))
            {
                setRepositoryUUID(line.substring(REPOSITORY_UUID.length()));
            }
            else if (line.startsWith(REVISION))
            {
                setRevision(line.substring(REVISION.length()));
            }
            else if (line.startsWith(NODE_KIND))
            {
                setNodeKind(line.substring(NODE_KIND.length()));
            }
            else if (line.startsWith(SCHEDULE))
            {
                setSchedule(line.substring(SCHEDULE.length()));
            }
            else if (line.startsWith(LAST_CHANGED_AUTHOR))
            {
                setLastChangedAuthor(line.substring(LAST_CHANGED_AUTHOR.length()));
            }
            else if (line.startsWith(LAST_CHANGED_REV))
            {
                setLastChangedRevision(line.substring(LAST_CHANGED_REV.length()));
            }
            else if (line.startsWith(LAST_CHANGED_DATE))
            {
                setLastChangedDate(line.substring(LAST_CHANGED_DATE.length()));
            }
        }
    }

    public String getRepositoryUUID()
    {
        return repositoryUUID;
    }

    /**
     * The one public setter, so a caller can replace the UUID after parsing.
     */
    public void setRepositoryUUID(String repositoryUUID)
    {
        this.repositoryUUID = repositoryUUID;
    }

    public String getPath()
    {
        return path;
    }

    public String getUrl()
    {
        return url;
    }

    public String getRepositoryRoot()
    {
        return repositoryRoot;
    }

    public String getRevision()
    {
        return revision;
    }

    public String getNodeKind()
    {
        return nodeKind;
    }

    public String getSchedule()
    {
        return schedule;
    }

    public String getLastChangedAuthor()
    {
        return lastChangedAuthor;
    }

    public String getLastChangedRevision()
    {
        return lastChangedRevision;
    }

    public String getLastChangedDate()
    {
        return lastChangedDate;
    }

    /**
     * Private and called only by the constructor.
     */
    private void setPath(String path)
    {
        this.path = path;
    }

    private void setUrl(String url)
    {
        this.url = url;
    }

    private void setRepositoryRoot(String repositoryRoot)
    {
        this.repositoryRoot = repositoryRoot;
    }

    private void setRevision(String revision)
    {
        this.revision = revision;
    }

    private void setNodeKind(String nodeKind)
    {
        this.nodeKind = nodeKind;
    }

    private void setSchedule(String schedule)
    {
        this.schedule = schedule;
    }

    private void setLastChangedAuthor(String lastChangedAuthor)
    {
        this.lastChangedAuthor = lastChangedAuthor;
    }

    private void setLastChangedRevision(String lastChangedRevision)
    {
        this.lastChangedRevision = lastChangedRevision;
    }

    private void setLastChangedDate(String lastChangedDate)
    {
        this.lastChangedDate = lastChangedDate;
    }

    @Override
    public String toString()
    {
        // A field never set prints as "null", for example "Revision: null".
        StringBuilder builder = new StringBuilder();
        builder.append("SvnInfoResponse [")
               .append(PATH).append(path)
               .append(", ")
               .append(URL).append(url)
               .append(", ")
               .append(REPOSITORY_ROOT).append(repositoryRoot)
               .append(", ")
               .append(REPOSITORY_UUID).append(repositoryUUID)
               .append(", ")
               .append(REVISION).append(revision)
               .append(", ")
               .append(NODE_KIND).append(nodeKind)
               .append(", ")
               .append(SCHEDULE).append(schedule)
               .append(", ")
               .append(LAST_CHANGED_AUTHOR).append(lastChangedAuthor)
               .append(", ")
               .append(LAST_CHANGED_REV).append(lastChangedRevision)
               .append(", ")
               .append(LAST_CHANGED_DATE).append(lastChangedDate)
               .append("]");
        return builder.toString();
    }
}
