package com.syririx.nine.shouxie;

public final class R$array {
}
