package com.cymevio.taida.entity.amusement;

import java.io.Serializable;
import java.util.List;

public class AmusementTag implements Serializable
{
    private List<AmusementDetail> dataList;

    public List<AmusementDetail> getDataList() {
        return dataList;
    }
}
