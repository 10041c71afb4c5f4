package com.dalnetra.kcn_abookn;

/** Type of hnoticesearch's unused mGroupCollection. */
public class GroupEntity {
}
