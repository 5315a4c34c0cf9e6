#!/usr/bin/env python3
"""Rewrites class files of an AAR built against the old Android support library (android.support.*)
to the AndroidX names the build has, as Gradle's Jetifier would: only the constant-pool strings
change. usage: jetify.py DIR (every .class under DIR naming android/support is rewritten in place)
"""
import os, struct, sys

MAP = [
    ('android/support/v4/view/', 'androidx/core/view/'),
    ('android/support/v4/widget/NestedScrollView', 'androidx/core/widget/NestedScrollView'),
    ('android/support/v4/content/', 'androidx/core/content/'),
    ('androidx/core/view/ViewPager', 'androidx/viewpager/widget/ViewPager'),
    ('android/support/v7/widget/RecyclerView', 'androidx/recyclerview/widget/RecyclerView'),
    ('android/support/design/widget/AppBarLayout', 'com/google/android/material/appbar/AppBarLayout'),
    ('android/support/design/widget/CoordinatorLayout', 'androidx/coordinatorlayout/widget/CoordinatorLayout'),
]
# constant-pool entry sizes after the tag byte, by tag (1 = UTF8 has its own length)
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def rename(text):
    for old, new in MAP:
        text = text.replace(old, new)
    return text


def jetify(data):
    count = struct.unpack('>H', data[8:10])[0]
    out = bytearray(data[:10])
    pos, i = 10, 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            n = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            text = rename(data[pos + 3:pos + 3 + n].decode('utf-8', 'surrogatepass')).encode('utf-8', 'surrogatepass')
            out += bytes([1]) + struct.pack('>H', len(text)) + text
            pos += 3 + n
        else:
            size = SIZES[tag]
            out += data[pos:pos + 1 + size]
            pos += 1 + size
            if tag in (5, 6):  # long and double take two slots
                i += 1
        i += 1
    return bytes(out + data[pos:])


for root, _, files in os.walk(sys.argv[1]):
    for name in files:
        path = os.path.join(root, name)
        if name.endswith('.class'):
            data = open(path, 'rb').read()
            if b'android/support/' in data:
                open(path, 'wb').write(jetify(data))
