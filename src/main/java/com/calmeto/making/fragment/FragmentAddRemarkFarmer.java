package com.calmeto.making.fragment;

import androidx.fragment.app.Fragment;

public class FragmentAddRemarkFarmer extends Fragment {
}
