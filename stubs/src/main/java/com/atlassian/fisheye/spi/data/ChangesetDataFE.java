// Stand-in for the host's changeset record.
package com.atlassian.fisheye.spi.data;

public class ChangesetDataFE
{
    private final String csid;
    private final String comment;

    public ChangesetDataFE(String csid, String comment)
    {
        this.csid = csid;
        this.comment = comment;
    }

    public String getCsid()
    {
        return csid;
    }

    public String getComment()
    {
        return comment;
    }
}
