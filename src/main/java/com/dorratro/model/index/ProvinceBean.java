package com.dorratro.model.index;

public class ProvinceBean {
}
